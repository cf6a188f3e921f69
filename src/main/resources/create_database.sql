# Tables that only hand-written SQL names; no bean maps them, so the ORM's table creators do not make
# them. AhsCreateDatabase runs this after the bean tables: lines starting with "#" are skipped and a
# statement ends at a line ending with ";". Each table is dropped first so the script can run again.

# Control numbers handed out in blocks (ControlNumberGenerator).
DROP TABLE IF EXISTS ESPNUM;
CREATE TABLE ESPNUM (
  EHNTYP VARCHAR(10) NOT NULL,
  EH11 DECIMAL(15,0) NOT NULL,
  PRIMARY KEY (EHNTYP)
);

# Connection check table of the default validation query (DatabaseConfig).
DROP TABLE IF EXISTS ESPCON;
CREATE TABLE ESPCON (
  ECKEY VARCHAR(10) NOT NULL
);

# Security tasks of a user besides EHUSAC (User.initIfsFileRoles).
DROP TABLE IF EXISTS EHTSEC;
CREATE TABLE EHTSEC (
  TSINTN VARCHAR(10) NOT NULL,
  TSTASK VARCHAR(15) NOT NULL,
  PRIMARY KEY (TSINTN, TSTASK)
);

# Accession number of a patient file (PatientFile.getAccessionNumber).
DROP TABLE IF EXISTS ESPINTE;
CREATE TABLE ESPINTE (
  EXSGR BIGINT NOT NULL,
  EXACC VARCHAR(20) NOT NULL,
  PRIMARY KEY (EXSGR)
);

# CPT codes of a company (CompanyCPTCodesDBLoader): procedures, modifiers, diagnoses, ASA links.
# Each keeps the date and time of its last change in <prefix>DATL and <prefix>TIML.
DROP TABLE IF EXISTS ESPPRO;
CREATE TABLE ESPPRO (
  EPCMP VARCHAR(4) NOT NULL,
  EPPRO VARCHAR(5) NOT NULL,
  EPD40 VARCHAR(40) NOT NULL,
  EPSEX VARCHAR(1) NOT NULL,
  EPTPF INTEGER NOT NULL,
  EPTOS VARCHAR(2) NOT NULL,
  EPDATL DATE,
  EPTIML TIME,
  PRIMARY KEY (EPCMP, EPPRO)
);

DROP TABLE IF EXISTS ESPMOD;
CREATE TABLE ESPMOD (
  ENCMP VARCHAR(4) NOT NULL,
  ENMOD VARCHAR(2) NOT NULL,
  END30 VARCHAR(30) NOT NULL,
  ENDATL DATE,
  ENTIML TIME,
  PRIMARY KEY (ENCMP, ENMOD)
);

DROP TABLE IF EXISTS ESPDIANEW;
CREATE TABLE ESPDIANEW (
  EOCMP VARCHAR(4) NOT NULL,
  EODIA VARCHAR(8) NOT NULL,
  EOD40 VARCHAR(40) NOT NULL,
  EOSEX VARCHAR(1) NOT NULL,
  EOICD9FLG VARCHAR(1) NOT NULL,
  EODATL DATE,
  EOTIML TIME,
  PRIMARY KEY (EOCMP, EODIA)
);

DROP TABLE IF EXISTS ESPPROXW;
CREATE TABLE ESPPROXW (
  EQCMP VARCHAR(4) NOT NULL,
  EQASA VARCHAR(5) NOT NULL,
  EQPRO VARCHAR(5) NOT NULL,
  EQTPF INTEGER NOT NULL,
  EQEFFD DATE NOT NULL,
  EQEXPD DATE NOT NULL,
  EQDATL DATE,
  EQTIML TIME,
  PRIMARY KEY (EQCMP, EQASA, EQPRO, EQEFFD)
);

# ISeries.password: its length=10 is the plain password's; EncryptedStringHandler stores the encrypted,
# base64 form of it, which is longer.
ALTER TABLE ESPISM ALTER COLUMN EASPWD SET DATA TYPE VARCHAR(128);

# DB2's TIMESTAMP(date, time), which CompanyCPTCodesDBLoader.getMaxLastUpdate calls and H2 lacks.
CREATE ALIAS IF NOT EXISTS TIMESTAMP AS 'java.sql.Timestamp timestamp(java.sql.Date d, java.sql.Time t) { return d == null || t == null ? null : java.sql.Timestamp.valueOf(d.toLocalDate().atTime(t.toLocalTime())); }';
