-- Configuration database of the server, schema v3.30, for PostgreSQL (server.dbmgr.type=2).
-- Run once on an empty database as the owner the server logs on with, e.g.
--   psql -h localhost -U syralia -d devicebrokerdb -v ON_ERROR_STOP=1 -f schema-postgresql.sql
-- The server adds at run time the tables of persisted classes (PC<n>_<class>) and of custom
-- attributes (<ism>_<entity>[_<n>]) with their indexes and sequences.

CREATE TABLE Version (
	major int NOT NULL,
	minor int NOT NULL,
	dateupd timestamp,
	comments varchar(255)
);
INSERT INTO Version (major, minor, dateupd, comments) VALUES (3, 30, CURRENT_TIMESTAMP, 'Schema v3.30');

-- devices and what they are

CREATE TABLE DeviceType (
	name varchar(100) PRIMARY KEY
);
-- 'unknown' is the type of devices provisioned without one and cannot be removed
INSERT INTO DeviceType (name) VALUES ('unknown');

CREATE TABLE Application (
	name varchar(100) PRIMARY KEY
);

CREATE TABLE DeviceArchitecture (
	name varchar(100) PRIMARY KEY,
	fwDownload smallint
);
INSERT INTO DeviceArchitecture (name, fwDownload) VALUES ('unknown', 0);

-- a device type or architecture in use by a device cannot be removed
CREATE TABLE ManagedDevice (
	ID varchar(100) PRIMARY KEY,
	deviceTypeName varchar(100) REFERENCES DeviceType (name),
	application varchar(100),
	status int,
	lastUsed timestamp,
	devKey bytea,
	deviceArchitecture varchar(100) REFERENCES DeviceArchitecture (name),
	LKA varchar(123),
	aicErrors int,
	hostName varchar(100),
	type int
);

CREATE TABLE Firmware (
	version int NOT NULL,
	target int NOT NULL,
	deviceType varchar(100) NOT NULL,
	deviceArchitecture varchar(100) NOT NULL,
	description varchar(255),
	dateInstalled timestamp,
	imageSize int,
	imageFile bytea,
	PRIMARY KEY (version, target, deviceType, deviceArchitecture)
);

CREATE TABLE FirmwareUpgrade (
	versionOld int NOT NULL,
	versionNew int,
	target int NOT NULL,
	deviceType varchar(100) NOT NULL,
	deviceArchitecture varchar(100) NOT NULL,
	description varchar(255),
	groupQualifier varchar(512),
	PRIMARY KEY (versionOld, target, deviceType, deviceArchitecture)
);

CREATE TABLE DeviceFirmware (
	ID varchar(100) NOT NULL,
	version int,
	target int NOT NULL,
	targetLastUpdated timestamp,
	PRIMARY KEY (ID, target)
);

-- console users

CREATE TABLE Administrator (
	userid varchar(20) PRIMARY KEY,
	password bytea,
	admlevel int,
	lastlogin timestamp,
	adminspace varchar(256)
);

CREATE SEQUENCE CMCUserSeq START 1;
CREATE TABLE CMCUser (
	ID int PRIMARY KEY,
	userId varchar(20),
	fullName varchar(255),
	browserHost varchar(255),
	httpSessionId varchar(255),
	loginTime timestamp
);

-- servers of the cluster and their statistics

CREATE SEQUENCE ServerSeq START 1;
CREATE TABLE Server (
	ID int PRIMARY KEY,
	clusterId varchar(50),
	serverId varchar(50),
	fullName varchar(255),
	type int,
	status int,
	version varchar(50),
	lastUpdate timestamp,
	expiration timestamp,
	URL varchar(255),
	logType int,
	needsRestart int
);

CREATE TABLE ServerStats (
	clusterId varchar(50) NOT NULL,
	serverId varchar(50) NOT NULL,
	summdate timestamp NOT NULL,
	lastId int,
	type int NOT NULL,
	statvalue int,
	statvaluefloat double precision,
	avgweight int,
	completed int,
	PRIMARY KEY (clusterId, serverId, summdate, type)
);

CREATE TABLE DeviceStats (
	ID varchar(100) NOT NULL,
	lastId int,
	type int NOT NULL,
	statvalue int,
	statdate timestamp,
	clusterId varchar(50) NOT NULL,
	serverId varchar(50) NOT NULL,
	PRIMARY KEY (ID, type, clusterId, serverId)
);

-- progress of the daily device summaries: ID 0 = last completed pass, 1 = current pass
CREATE TABLE SummaryInfo (
	ID int PRIMARY KEY,
	devId varchar(100),
	statId int
);
INSERT INTO SummaryInfo (ID, devId, statId) VALUES (0, '', 0);
INSERT INTO SummaryInfo (ID, devId, statId) VALUES (1, '', 0);

-- log and statistics records

CREATE TABLE LogClass (
	name varchar(100) PRIMARY KEY
);

CREATE SEQUENCE LogEntrySeq START 1;
CREATE TABLE LogEntry (
	ID int PRIMARY KEY,
	thread varchar(100),
	className varchar(100),
	callerInstance varchar(100),
	callerString varchar(255),
	msg varchar(7000),
	severity int,
	keywords int,
	time timestamp,
	tag varchar(100),
	clusterId varchar(50),
	serverId varchar(50)
);

CREATE SEQUENCE StatMessageSeq START 1;
CREATE TABLE StatMessage (
	ID int PRIMARY KEY,
	time timestamp,
	evtId varchar(100),
	type int,
	subType int,
	valueStr varchar(255),
	valueStr2 varchar(255),
	valueStr3 varchar(255),
	valueStr4 varchar(255),
	valueStr5 varchar(255),
	valueStr6 varchar(255),
	valueStr7 varchar(255),
	valueStr8 varchar(255),
	valueStr9 varchar(255),
	valueInt int,
	valueInt2 int,
	valueInt3 int,
	valueInt4 int,
	valueInt5 int,
	valueInt6 int,
	valueInt7 int,
	valueInt8 int,
	valueInt9 int,
	valueFloat double precision,
	valueDate timestamp,
	valueLong bigint,
	classFactory varchar(255),
	clusterId varchar(50),
	serverId varchar(50)
);

-- settings

CREATE TABLE Property (
	name varchar(100) PRIMARY KEY,
	displayName varchar(255),
	description varchar(1000),
	valueType int,
	propertyType int,
	propValue varchar(1000),
	defValue varchar(1000),
	restart smallint
);

-- persisted classes: rtype 1 = class, 2 = element (elemOrd 100 + index)
CREATE TABLE PersistentClasses (
	rtype int NOT NULL,
	classid int NOT NULL,
	class varchar(255),
	parent int,
	version int,
	tablename varchar(100),
	elemType varchar(255),
	elemOrd int,
	properties int,
	expiration timestamp
);

-- custom attributes: type '_SINGLE', a group index or '_CORE'; reptype bits 1 replicated,
-- 2 target name, 4 target URL; the _LOCK_ rows expire at expiration
CREATE TABLE CustomAttr (
	ism varchar(100) NOT NULL,
	entity varchar(100) NOT NULL,
	name varchar(511) NOT NULL,
	type varchar(100),
	reptype int,
	expiration timestamp
);

-- replication of custom attributes to other servers
CREATE TABLE ReplTargets (
	target varchar(100) PRIMARY KEY,
	activity int,
	lastReplication timestamp,
	lastDMS varchar(100),
	status int,
	updates int,
	updatesSinceErr int,
	errorMsg varchar(255),
	errorDet varchar(1000),
	errorReas varchar(255),
	errorHttp int,
	errorDMS varchar(100),
	errorTime timestamp
);

CREATE SEQUENCE ReplQueueSeq START 1;
CREATE TABLE ReplQueue (
	seq int PRIMARY KEY DEFAULT nextval('ReplQueueSeq'),
	target varchar(100),
	created timestamp,
	opcode int,
	payload text
);

CREATE SEQUENCE ResyncQueueSeq START 1;
CREATE TABLE ResyncQueue (
	seq int PRIMARY KEY DEFAULT nextval('ResyncQueueSeq'),
	target varchar(100),
	created timestamp,
	opcode int,
	payload text
);

CREATE TABLE RefCounts (
	tablename varchar(100) NOT NULL,
	id varchar(511) NOT NULL,
	target varchar(100) NOT NULL,
	refcount int,
	PRIMARY KEY (tablename, id, target)
);

-- soft devices of the device management plug-in (001_dms): per device its core, settings,
-- state, backup and adapter entry, each a serialized Java object
CREATE TABLE SoftDeviceData (
	deviceID varchar(100) NOT NULL,
	dataKey varchar(20) NOT NULL,
	data bytea,
	PRIMARY KEY (deviceID, dataKey)
);
