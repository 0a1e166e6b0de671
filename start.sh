#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric as Android starts it (server stand-in,
# MyApplication, MainActivity) and plays the game's side from a script file or standard input.
# usage: ./start.sh [SCRIPT] [DEEP_LINK_URI]
set -e
cd "$(dirname "$0")"
mvn -B -q process-test-classes dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-cp.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
    -cp "target/test-classes:target/classes:target/classes.jar:$(cat target/test-cp.txt)" \
    com.dranelio.ludoland.GameConsole "$@"
