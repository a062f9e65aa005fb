-- The platform scheduler's task defines on route "basedata": the rows of sch_taskdefine.
CREATE TABLE IF NOT EXISTS T_SCH_TASKDEFINE (
    FID VARCHAR(100) PRIMARY KEY,
    FCLASSNAME VARCHAR(255),
    FNUMBER VARCHAR(100),
    FAPPID VARCHAR(50)
);
