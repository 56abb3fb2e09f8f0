-- 库表结构 (MariaDB / MySQL)
CREATE TABLE IF NOT EXISTS `user` (id VARCHAR(32) PRIMARY KEY, loginname VARCHAR(100) UNIQUE, username VARCHAR(100),
  password VARCHAR(64), unitid VARCHAR(32), unitname VARCHAR(200), unionid VARCHAR(32), unionname VARCHAR(200));
CREATE TABLE IF NOT EXISTS sys_role (id VARCHAR(32) PRIMARY KEY, code VARCHAR(50), `name` VARCHAR(100));
CREATE TABLE IF NOT EXISTS sys_user_role (userId VARCHAR(32), roleId VARCHAR(32), PRIMARY KEY (userId, roleId));
CREATE TABLE IF NOT EXISTS sys_role_permission (roleId VARCHAR(32), permission VARCHAR(100), PRIMARY KEY (roleId, permission));
CREATE TABLE IF NOT EXISTS sys_union (id VARCHAR(32) PRIMARY KEY, unionname VARCHAR(200), unioncode VARCHAR(50));
CREATE TABLE IF NOT EXISTS sys_file (id VARCHAR(32) PRIMARY KEY, filename VARCHAR(255), filepath VARCHAR(500));
CREATE TABLE IF NOT EXISTS wakes_home_data_type (id VARCHAR(32) PRIMARY KEY, typeName VARCHAR(100));
CREATE TABLE IF NOT EXISTS wakes_home_data_revel (id VARCHAR(32) PRIMARY KEY, revelName VARCHAR(255), typeId VARCHAR(32),
  `time` DATETIME, userId VARCHAR(32), username VARCHAR(100), loginName VARCHAR(100), unitId VARCHAR(32), unitName VARCHAR(200),
  unionId VARCHAR(32), unionName VARCHAR(200), belongToUnionId VARCHAR(32), belongToUnionName VARCHAR(200), files LONGTEXT);
CREATE TABLE IF NOT EXISTS comment_zb (id VARCHAR(32) PRIMARY KEY, assessment VARCHAR(255), annual VARCHAR(10),
  assessmentMode INT, scoringMode INT, reviewMode INT, commentTarget INT, unionIds TEXT, startTime DATETIME, endTime DATETIME);
CREATE TABLE IF NOT EXISTS comment_bz (id VARCHAR(32) PRIMARY KEY, zbId VARCHAR(32), content VARCHAR(500));
CREATE TABLE IF NOT EXISTS comment_peo (id VARCHAR(32) PRIMARY KEY, zbId VARCHAR(32), evaluatedPersonId VARCHAR(32),
  evaluatedPersonName VARCHAR(100), evaluatedPersonType VARCHAR(100), reviewResult TEXT, reviewTime DATETIME,
  presidentOpinions TEXT, userId VARCHAR(32), userName VARCHAR(100), unionId VARCHAR(32), unionName VARCHAR(200), files LONGTEXT);
CREATE TABLE IF NOT EXISTS comment_result (id VARCHAR(32) PRIMARY KEY, peo_id VARCHAR(32), bz_id VARCHAR(32),
  assessResult VARCHAR(100), recommendation TEXT);
