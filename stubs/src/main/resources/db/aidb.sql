-- Stand-in tables of the AI app on route "aidb" that the product's SQL names.
CREATE TABLE IF NOT EXISTS t_gai_process (
    fid BIGINT PRIMARY KEY,
    fdesc VARCHAR(255),
    fstatus CHAR(1),
    fenable CHAR(1)
);
CREATE TABLE IF NOT EXISTS t_gai_process_app (
    fpkid BIGINT PRIMARY KEY,
    fid BIGINT,
    fbasedataid VARCHAR(36)
);
CREATE TABLE IF NOT EXISTS t_gai_repo_doc_manage (
    fid BIGINT,
    fentryid BIGINT PRIMARY KEY,
    ffilepath VARCHAR(500),
    ffilename VARCHAR(255)
);
