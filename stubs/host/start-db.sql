-- A device database for the start command (README, "Start the app"), written into a copy of the app's own empty
-- database src/main/res/raw/camdatabase3: an IP camera on 127.0.0.1:8080, a 4-channel NVR on 127.0.0.1:8081 with
-- two of its channels (checked, as a connection test stores them), and the view "Home" holding the camera and those channels.
INSERT INTO CamList(CameraName, URL, UserName, PassWord, DeviceType, CamVideoPort, MacAddress, Port, DVRStream, FatherID, CheckTime) VALUES
  ('Front door', '127.0.0.1', 'admin', 'pass', '0', '8080', '00:0F:FC:10:1F:90', 8080, 0, 0, '1797400000'),
  ('Yard NVR', '127.0.0.1', 'admin', 'pass', '1', '8081', '00:0F:FC:11:1F:91', 8081, 0, 0, '1797400000'),
  ('Yard 1', '127.0.0.1', 'admin', 'pass', '1', '8081', '00:0F:FC:11:1F:91', 8081, 1, 2, '1797400000'),
  ('Yard 2', '127.0.0.1', 'admin', 'pass', '1', '8081', '00:0F:FC:11:1F:91', 8081, 2, 2, '1797400000');
INSERT INTO FavoriteList(FavoriteName, FavoriteCamNumber, FavoriteType, SequenceID) VALUES ('Home', 4, 1, 1);
INSERT INTO FavoriteContent(CamID, FavoriteID, SequenceID) VALUES (1, 1, 1), (3, 1, 2), (4, 1, 3);
