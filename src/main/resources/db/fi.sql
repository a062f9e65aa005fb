-- The product's tables on route "fi" that its SQL names.
CREATE TABLE IF NOT EXISTS t_fatvs_skillruntimedata (
    fid BIGINT PRIMARY KEY,
    fskill BIGINT,
    foffice BIGINT
);
