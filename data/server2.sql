-- server2: stream addresses, read by StreamServerBO (id_stream = '<n>' ORDER BY protocol ASC).
-- Rebuild with data/make-dbs.sh. Addresses point only at the local stub server on localhost:8765.
-- Do NOT add an index named stream_server_id_idx: ServerDatabaseLocalHelper creates it after the copy.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE stream_server (
    id_stream_server INTEGER PRIMARY KEY,  -- <stream id> * 10 + n
    id_stream        INTEGER NOT NULL,     -- stream3.stream.id
    stream_quality   INTEGER,              -- kbps
    stream_url       TEXT,
    protocol         INTEGER               -- engine/ProtocolTypes: 0 SHOUTCAST 1 ICECAST 2 HTTP 3 PLAINHTTP
);

-- Streams 1..72 get 1 + (id % 3) servers. Server n uses form (id + n) % 4:
--   0 plain  http://localhost:8765/stream/<id>          protocol 3, 1 or 0 (by id % 3)
--   1 pls    http://localhost:8765/playlist/<id>.pls    protocol 0 (SHOUTCAST)
--   2 m3u    http://localhost:8765/playlist/<id>.m3u    protocol 1 (ICECAST)
--   3 asx    http://localhost:8765/playlist/<id>.asx    protocol 2 (HTTP)
-- Quality: first server 128/96/64/192 (by id % 4), second 64, third 32.
WITH RECURSIVE ids(id) AS (SELECT 1 UNION ALL SELECT id + 1 FROM ids WHERE id < 72),
 srv(id, n, form) AS (
   SELECT id, n, (id + n) % 4 FROM ids, (SELECT 1 AS n UNION ALL SELECT 2 UNION ALL SELECT 3)
   WHERE n <= 1 + id % 3)
INSERT INTO stream_server (id_stream_server, id_stream, stream_quality, stream_url, protocol)
SELECT id * 10 + n, id,
  CASE n WHEN 1 THEN (CASE id % 4 WHEN 0 THEN 128 WHEN 1 THEN 96 WHEN 2 THEN 64 ELSE 192 END)
         WHEN 2 THEN 64 ELSE 32 END,
  'http://localhost:8765/' || CASE form WHEN 0 THEN 'stream/' || id
    ELSE 'playlist/' || id || CASE form WHEN 1 THEN '.pls' WHEN 2 THEN '.m3u' ELSE '.asx' END END,
  CASE form WHEN 0 THEN (CASE id % 3 WHEN 0 THEN 3 WHEN 1 THEN 1 ELSE 0 END)
            WHEN 1 THEN 0 WHEN 2 THEN 1 ELSE 2 END
FROM srv ORDER BY id, n;
