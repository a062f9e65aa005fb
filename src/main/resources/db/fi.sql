-- The product's tables on route "fi" that its SQL names.
CREATE TABLE IF NOT EXISTS t_fatvs_skillruntimedata (
    fid BIGINT PRIMARY KEY,
    fskill BIGINT,
    foffice BIGINT
);
CREATE TABLE IF NOT EXISTS t_gptas_skillcard (
    fid BIGINT,
    fentryid BIGINT PRIMARY KEY,
    fseq INT,
    fcardname VARCHAR(255),
    fdatatabletype VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS t_gptas_skillcardoption (
    fentryid BIGINT,
    fdetailid BIGINT PRIMARY KEY,
    fseq INT,
    foptioncode VARCHAR(100),
    foptionname VARCHAR(255),
    foptionjson VARCHAR(4000),
    foptionmodifytime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_gptas_skillaccesslog (
    fid BIGINT PRIMARY KEY,
    fuserid BIGINT,
    fskillnumber VARCHAR(100),
    fskillname VARCHAR(255),
    fresult CHAR(1),
    faccesstime TIMESTAMP
);
CREATE TABLE IF NOT EXISTS t_fatvs_chat_content (
    fid BIGINT,
    fentryid BIGINT PRIMARY KEY,
    fcomment VARCHAR(10)
);
