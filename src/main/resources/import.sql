-- The records the parsers fall back on: Statusproject.ONBEKEND_ID and Gebruikgegevens 3.
INSERT INTO Statusproject (id, type) VALUES (1, 'onbekend');
INSERT INTO Gebruikgegevens (id, naam) VALUES (3, 'onbekend');
