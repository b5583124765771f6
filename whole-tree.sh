#!/bin/sh
# Compiles the whole tree (profile "whole": no file left out but the copies that stand twice)
# and prints its compile errors and their count.
cd "$(dirname "$0")"
mvn -B -Pwhole compile 2>&1 | grep -E '^\[ERROR\] (file:|/)' | sort -u > whole-errors.txt
cat whole-errors.txt
echo "whole tree: $(wc -l < whole-errors.txt) compile errors"
