-- Stand-in table of the platform's form metadata on route "sys.meta" that the product's SQL names.
CREATE TABLE IF NOT EXISTS t_meta_formdesign_l (
    fpkid VARCHAR(36) PRIMARY KEY,
    fid VARCHAR(36),
    fnumber VARCHAR(100),
    flocaleid VARCHAR(10),
    fname VARCHAR(255)
);
