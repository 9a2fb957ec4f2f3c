#!/bin/bash
# Makes the test shapefiles from the CSV files beside this script (ogr2ogr from Debian's gdal-bin).
cd "$(dirname "$0")"
for naam in plannen punt; do
    ogr2ogr -f "ESRI Shapefile" $naam.shp $naam.csv -oo GEOM_POSSIBLE_NAMES=WKT -oo KEEP_GEOM_COLUMNS=NO
done
