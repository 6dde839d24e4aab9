-- stream3: sample station catalogue, copied by StreamDatabaseHelper from assets/stream3.db.1.
-- Rebuild with data/make-dbs.sh. Station names are made up; every id/count column is INTEGER
-- because the code filters with quoted literals such as id_catalog_one = '29'.
PRAGMA user_version = 1;
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE catalog (id INTEGER PRIMARY KEY, description TEXT NOT NULL DEFAULT '', available INTEGER NOT NULL DEFAULT 0);
CREATE TABLE country (id_country INTEGER PRIMARY KEY, country_name TEXT NOT NULL DEFAULT '', available INTEGER NOT NULL DEFAULT 0);
CREATE TABLE geo_city (id_cityblock INTEGER PRIMARY KEY, id_country INTEGER NOT NULL DEFAULT 0, city TEXT NOT NULL DEFAULT '', available INTEGER NOT NULL DEFAULT 0);
CREATE TABLE language (id_language INTEGER PRIMARY KEY, description TEXT NOT NULL DEFAULT '', available INTEGER NOT NULL DEFAULT 0);
CREATE TABLE stream (
    id INTEGER PRIMARY KEY,
    id_catalog_one INTEGER NOT NULL DEFAULT 0, id_catalog_two INTEGER NOT NULL DEFAULT 0,
    id_catalog_three INTEGER NOT NULL DEFAULT 0, id_catalog_four INTEGER NOT NULL DEFAULT 0,
    id_catalog_five INTEGER NOT NULL DEFAULT 0,
    stream_site TEXT, stream_country INTEGER NOT NULL DEFAULT 0, id_cityblock INTEGER NOT NULL DEFAULT 0,
    stream_band TEXT DEFAULT '', stream_dial TEXT DEFAULT '',
    stream_name TEXT, stream_name_no_accents TEXT, stream_ranking INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE stream_language (id_stream INTEGER NOT NULL, id_language INTEGER NOT NULL);
CREATE TABLE stream_similar (source INTEGER NOT NULL, destiny INTEGER NOT NULL);
-- written only by StreamBO.updateStreamList (no caller); server lists are read from server2
CREATE TABLE stream_server (id_stream_server INTEGER PRIMARY KEY, id_stream INTEGER NOT NULL,
    stream_quality INTEGER, stream_url TEXT, protocol INTEGER);

CREATE INDEX stream_country_idx ON stream(stream_country);
CREATE INDEX stream_cityblock_idx ON stream(id_cityblock);
CREATE INDEX stream_ranking_idx ON stream(stream_ranking);
CREATE INDEX stream_cat1_idx ON stream(id_catalog_one);
CREATE INDEX stream_language_idx ON stream_language(id_language, id_stream);
CREATE INDEX stream_similar_src ON stream_similar(source);
CREATE INDEX stream_similar_dst ON stream_similar(destiny);
CREATE INDEX geo_city_country_idx ON geo_city(id_country);

-- The catalog grid (CatalogBO.getDoubleCatalog) shows only available > 700; Blues sits at 700.
INSERT INTO catalog (id, description, available) VALUES
 (1,'Pop',1840),(2,'Rock',1520),(3,'Jazz',760),(4,'Classical',540),(5,'News',910),
 (6,'Blues',700),(7,'Electronic',880),(9,'Country',420),(12,'Latin',650),(15,'Hip Hop',730),
 (29,'Sports',820),(31,'Talk',950),(40,'Oldies',310);

-- Ids used by ParamGeralBO.getLocation (34 is the fallback for any other network ISO code).
INSERT INTO country (id_country, country_name) VALUES
 (3,'Japan'),(12,'France'),(14,'Germany'),(18,'Spain'),(20,'United Kingdom'),
 (27,'Russia'),(34,'United States'),(35,'Mexico'),(42,'Turkey'),(47,'Brazil');

INSERT INTO geo_city (id_cityblock, id_country, city) VALUES
 (3401,34,'Chicago'),(3402,34,'New York'),(3403,34,'Austin'),(3404,34,'Seattle'),
 (3405,34,'Denver'),(3406,34,'Boston'),(3407,34,'Miami'),
 (4701,47,'São Paulo'),(4702,47,'Rio de Janeiro'),(4703,47,'Belo Horizonte'),
 (1401,14,'Berlin'),(1402,14,'Hamburg'),(1403,14,'München'),
 (2001,20,'London'),(2002,20,'Manchester'),(2003,20,'Glasgow'),
 (1801,18,'Madrid'),(1802,18,'Barcelona'),(1803,18,'Sevilla'),
 (3501,35,'Ciudad de México'),(3502,35,'Guadalajara'),
 (1201,12,'Paris'),(1202,12,'Lyon'),(301,3,'Tokyo'),(302,3,'Osaka'),
 (2701,27,'Moscow'),(2702,27,'Saint Petersburg'),(4201,42,'Istanbul'),(4202,42,'Ankara');

INSERT INTO language (id_language, description) VALUES
 (1,'English'),(2,'Portuguese'),(3,'Spanish'),(4,'German'),(5,'French'),
 (6,'Japanese'),(7,'Russian'),(8,'Turkish');

-- Streams: id, catalogs (up to three used), country, city, band, dial, name, ranking (all distinct,
-- so ORDER BY stream_ranking DESC pages deterministically).
INSERT INTO stream (id, id_catalog_one, id_catalog_two, id_catalog_three, stream_country, id_cityblock,
                    stream_band, stream_dial, stream_name, stream_ranking) VALUES
 -- United States / Chicago: the paging city (26 streams)
 (1, 1,0,0, 34,3401,'FM','94.3','Lakeshore Pop 24',912),
 (2, 29,0,0, 34,3401,'AM','1170','Windy Field Sports',875),
 (3, 31,5,0, 34,3401,'AM','820','Prairie Talk Hour',860),
 (4, 3,6,0, 34,3401,'FM','88.1','Maple Street Jazz',540),
 (5, 2,0,0, 34,3401,'FM','101.7','Brick Alley Rock',798),
 (6, 29,31,0, 34,3401,'AM','1290','North Pier Sports Desk',745),
 (7, 7,1,0, 34,3401,'','','Neon Loop Electronic',610),
 (8, 31,0,0, 34,3401,'AM','950','Morning Kettle Talk',702),
 (9, 15,1,0, 34,3401,'FM','103.9','Sidewalk Hip Hop Hub',688),
 (10, 1,0,0, 34,3401,'FM','97.5','Cobalt Sky Pop',833),
 (11, 29,0,0, 34,3401,'AM','1500','Ballpark Echo',655),
 (12, 9,29,0, 34,3401,'FM','99.3','Tailgate Country',402),
 (13, 5,31,29, 34,3401,'AM','740','Lantern City News',777),
 (14, 40,1,0, 34,3401,'FM','104.1','Velvet Hour Oldies',350),
 (15, 29,0,0, 34,3401,'','','Rink and Court Radio',590),
 (16, 4,0,0, 34,3401,'FM','90.7','Sunday Chamber Classics',233),
 (17, 7,15,0, 34,3401,'','','Rooftop Beats',471),
 (18, 29,31,0, 34,3401,'AM','1030','Overtime Line',520),
 (19, 1,40,0, 34,3401,'FM','92.9','Harbor Lights Pop',740),
 (20, 6,3,0, 34,3401,'','','Smoky Porch Blues',298),
 (21, 31,0,0, 34,3401,'AM','1410','Open Mic Evenings',433),
 (22, 1,15,0, 34,3401,'FM','106.3','Westside Pop Parade',567),
 (23, 29,0,0, 34,3401,'AM','1600','Fastbreak Radio',388),
 (24, 2,1,0, 34,3401,'','','Static Bloom Rock',505),
 (25, 31,29,0, 34,3401,'','','Late Whistle Talk',270),
 (26, 29,0,0, 34,3401,'','','Ringside Corner Radio',182),
 -- United States / other cities
 (27, 1,7,0, 34,3402,'FM','100.5','Empire Pulse Pop',951),
 (28, 3,0,0, 34,3402,'','','Subway Jazz Club',615),
 (29, 9,2,0, 34,3403,'FM','98.1','Hill Country Twang',444),
 (30, 29,0,0, 34,3403,'AM','1260','Bluebonnet Sports Line',705),
 (31, 2,0,0, 34,3404,'FM','102.3','Rain City Rock',690),
 (32, 29,31,0, 34,3405,'AM','1380','Summit Sports Talk',612),
 (33, 4,0,0, 34,3406,'FM','89.9','Cobblestone Classical',301),
 (34, 12,1,0, 34,3407,'FM','95.1','Coral Wave Latin',726),
 -- Brazil
 (35, 1,12,0, 47,4702,'FM','93.7','Rádio Maré Alta',820),
 (36, 29,31,0, 47,4701,'AM','1010','Arquibancada Sonora',760),
 (37, 3,1,0, 47,4701,'','','Café Noturno Jazz',365),
 (38, 9,1,0, 47,4703,'FM','100.9','Sertão Dourado',640),
 (39, 12,1,15, 47,4702,'','','Batuque da Esquina',455),
 (40, 31,5,0, 47,0,'AM','680','Conversa de Varanda',310),
 -- Germany
 (41, 1,7,0, 14,1401,'FM','96.6','Spreewelle Pop',701),
 (42, 2,1,0, 14,1402,'FM','103.2','Kranhaus Rock',580),
 (43, 4,0,0, 14,1403,'FM','91.4','Isarbrise Klassik',215),
 (44, 7,15,1, 14,1401,'','','Bassfabrik Berlin',618),
 (45, 29,5,0, 14,1402,'','','Stadionfunk Nord',498),
 -- United Kingdom
 (46, 1,0,0, 20,2001,'FM','99.8','Thames Drift Pop',890),
 (47, 29,31,0, 20,2002,'','','Terrace Chant Sports',694),
 (48, 2,1,0, 20,2002,'','','Red Brick Indie Rock',425),
 (49, 31,5,0, 20,2001,'','','Teatime Talk',560),
 (50, 6,40,0, 20,2003,'','','Clydeside Soul and Blues',205),
 -- Spain
 (51, 1,12,0, 18,1802,'FM','94.5','Brisa de Poniente Pop',780),
 (52, 31,0,0, 18,1801,'','','Tertulia de Medianoche',475),
 (53, 29,0,0, 18,1801,'','','Graderío Sonoro',730),
 (54, 12,40,0, 18,1803,'','','Patio de Azahar',340),
 (55, 7,1,0, 18,1802,'','','Ritmo Nocturno Electrónica',535),
 -- Mexico
 (56, 12,1,0, 35,3501,'FM','91.3','Cumbia del Zócalo',865),
 (57, 31,5,0, 35,3501,'AM','790','Charla Abierta',415),
 (58, 9,12,0, 35,3502,'','','Cielo Tapatío Ranchero',322),
 (59, 29,0,0, 35,3501,'','','Cancha Libre Deportes',566),
 -- France
 (60, 1,0,0, 12,1201,'FM','97.2','Café Crème Pop',685),
 (61, 3,6,0, 12,1202,'','','Rhône Jazz Club',290),
 (62, 7,1,0, 12,1201,'','','Électro Lumière',523),
 (63, 31,5,0, 12,1201,'','','Débat du Soir',378),
 -- Japan, Russia, Turkey
 (64, 1,7,0, 3,301,'','','Sakura Drive Pop',770),
 (65, 3,0,0, 3,302,'','','Kawabata Night Jazz',260),
 (66, 29,0,0, 3,301,'','','Dohyo Sports Line',190),
 (67, 1,40,0, 27,2702,'','','Neva Nights Pop',480),
 (68, 4,0,0, 27,2701,'','','Birch Grove Classical',150),
 (69, 1,12,0, 42,4201,'','','Bosphorus Breeze Pop',600),
 (70, 31,0,0, 42,4202,'','','Çay Bahçesi Sohbet',245),
 -- web-only, no country or city (0 = none)
 (71, 7,1,0, 0,0,'','','Orbit Lounge Chill',130),
 (72, 7,0,0, 0,0,'','','Starlit Static Ambient',95);

-- Web site placeholder on the local stub host only.
UPDATE stream SET stream_site = 'http://localhost:8765/site/' || id;
-- Same idea as the app's insert (Utils.removeAccents(stream_name)); names avoid punctuation.
UPDATE stream SET stream_name_no_accents =
 replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(
 replace(replace(replace(stream_name,'á','a'),'ã','a'),'é','e'),'è','e'),'ê','e'),'í','i'),
 'ó','o'),'ô','o'),'ú','u'),'ü','u'),'ç','c'),'Ç','C'),'É','E'),'Á','A');

-- Each stream speaks its country's language; a few are bilingual.
INSERT INTO stream_language (id_stream, id_language)
 SELECT id, CASE stream_country WHEN 47 THEN 2 WHEN 18 THEN 3 WHEN 35 THEN 3 WHEN 14 THEN 4
   WHEN 12 THEN 5 WHEN 3 THEN 6 WHEN 27 THEN 7 WHEN 42 THEN 8 ELSE 1 END FROM stream;
INSERT INTO stream_language VALUES (34,3),(64,1),(69,1),(44,1),(56,1),(39,3);

INSERT INTO stream_similar (source, destiny) VALUES
 (1,10),(10,19),(27,1),(2,11),(30,2),(3,8),(13,3),(4,28),(5,31),(7,17),(9,22),(12,29),
 (16,33),(35,56),(41,44),(46,60),(36,53),(47,2),(57,52),(61,65),(64,69),(71,72);

-- Counts shown as "N available" for countries, cities and languages follow the sample data.
UPDATE country SET available = (SELECT count(*) FROM stream s WHERE s.stream_country = country.id_country);
UPDATE geo_city SET available = (SELECT count(*) FROM stream s WHERE s.id_cityblock = geo_city.id_cityblock);
UPDATE language SET available = (SELECT count(*) FROM stream_language l WHERE l.id_language = language.id_language);
