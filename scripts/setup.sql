-- Databases and users that the settings' defaults name; the code creates its own tables.
CREATE DATABASE IF NOT EXISTS stums;
CREATE DATABASE IF NOT EXISTS sttss;
CREATE DATABASE IF NOT EXISTS stims;
CREATE DATABASE IF NOT EXISTS stvms;

CREATE USER IF NOT EXISTS 'stums'@'localhost' IDENTIFIED BY 'stums';
CREATE USER IF NOT EXISTS 'stums'@'127.0.0.1' IDENTIFIED BY 'stums';
CREATE USER IF NOT EXISTS 'sttss'@'localhost' IDENTIFIED BY 'changeme';
CREATE USER IF NOT EXISTS 'sttss'@'127.0.0.1' IDENTIFIED BY 'changeme';
CREATE USER IF NOT EXISTS 'stims'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'stims'@'127.0.0.1' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'stmcp'@'localhost' IDENTIFIED BY 'pass';
CREATE USER IF NOT EXISTS 'stmcp'@'127.0.0.1' IDENTIFIED BY 'pass';

GRANT ALL ON stums.* TO 'stums'@'localhost', 'stums'@'127.0.0.1';
GRANT ALL ON sttss.* TO 'sttss'@'localhost', 'sttss'@'127.0.0.1';
GRANT ALL ON stims.* TO 'stims'@'localhost', 'stims'@'127.0.0.1';
GRANT ALL ON stvms.* TO 'stmcp'@'localhost', 'stmcp'@'127.0.0.1';
