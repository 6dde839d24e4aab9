-- user2: per-user state, copied by UserDatabaseHelper only when the file is missing.
-- Rebuild with data/make-dbs.sh. All tables start empty except the start-up parameters.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE param_geral (key TEXT PRIMARY KEY, value TEXT);
CREATE TABLE favorites (id INTEGER PRIMARY KEY, moment INTEGER);
-- moment: yyMMddHHmm text (DateDatabaseUtil); type: 1 stream 2 record 3 url 4 fm 5 autostream
CREATE TABLE history (id_stream INTEGER NOT NULL, moment TEXT NOT NULL, type INTEGER NOT NULL);
CREATE TABLE stream_like (id_stream INTEGER PRIMARY KEY, stream_like INTEGER NOT NULL);
-- date yyyyMMdd, time HHmm as integers; title/artist must not be NULL
CREATE TABLE stream_playlist (id INTEGER NOT NULL, date INTEGER NOT NULL, time INTEGER NOT NULL,
    title TEXT DEFAULT '', artist TEXT DEFAULT '');
-- id_stream >= 1000000 means an auto stream (1000000 + AutoStream id)
CREATE TABLE STREAM_RECORD (id_record INTEGER PRIMARY KEY, id_stream INTEGER NOT NULL,
    date_start INTEGER, date_finish INTEGER, moment_start INTEGER, moment INTEGER,
    millis_start INTEGER DEFAULT 0, millis_finish INTEGER DEFAULT 0, file TEXT);
-- ID_CATALAG is misspelt in the code and must stay so
CREATE TABLE user_custom_stream (id INTEGER PRIMARY KEY, name TEXT, url TEXT,
    ID_CATALAG INTEGER DEFAULT 0, MOMENT INTEGER);
CREATE INDEX history_moment_idx ON history(moment);
CREATE INDEX stream_playlist_idx ON stream_playlist(id, date, time);

-- Read at start-up (SplashCreator, ParamGeralBO.getLocation). user_id 0 = not registered yet.
-- id_country 34 (United States) and id_geoblock 3401 (Chicago) hold the sample paging set.
INSERT INTO param_geral (key, value) VALUES ('user_id','0'), ('id_country','34'), ('id_geoblock','3401');
