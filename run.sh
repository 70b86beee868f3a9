#!/usr/bin/env bash
# Builds the plug-in, assembles an Eclipse IDE runtime from Maven Central around it and runs it.
#   ./run.sh         starts the IDE workbench with the plug-in, on the workspace ./workspace
#   ./run.sh test    runs the tests inside the same runtime and closes it; exits non-zero on a failure
set -euo pipefail
cd "$(dirname "$0")"
mode=${1:-start}
mvn -B -q package
bundles=(target/com.novell.prov.edit-1.0.0.jar)
if [ "$mode" = test ]; then
  bundles+=(target/com.novell.prov.edit-1.0.0-tests.jar)
fi
java tools/AssembleRuntime.java target/deps "target/runtime-$mode" "${bundles[@]}"
rt=$PWD/target/runtime-$mode
launch=(-jar "$rt/plugins/org.eclipse.equinox.launcher-1.6.600.jar"
  -install "$rt" -configuration "$rt/configuration" -consoleLog)
if [ "$mode" = test ]; then
  rm -rf target/test-workspace
  exec java -Dosgi.bootdelegation=* -Dprov.example="$PWD/example" "${launch[@]}" \
    -data target/test-workspace -application com.novell.prov.edit.tests
else
  exec java -Dosgi.bootdelegation=* -Dprov.directory="$PWD/example/.directory" "${launch[@]}" \
    -data workspace -application org.eclipse.ui.ide.workbench
fi
