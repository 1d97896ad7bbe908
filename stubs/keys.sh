#!/usr/bin/env bash
# Stand-in keys for the signing portal (stubs/Portal.java): makes, in the folder named on the
# command line, a test CA, the user's key store with two CA-issued key pairs, the portal's TLS
# key for localhost with a trust store for it, and the portal's key for signing request files.
# Usage: bash stubs/keys.sh <folder> [store password, default changeit]
set -euo pipefail
D=$1
P=${2:-changeit}
K="keytool -noprompt -storepass $P"
mkdir -p "$D/home"
rm -f "$D/ca.p12" "$D/home/.keystore" "$D/tls.p12" "$D/sign.p12" "$D/truststore.p12"

# test CA
$K -genkeypair -alias ca -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Test CA,O=Test Portal,C=SI" \
	-ext bc:c -keystore "$D/ca.p12"
$K -exportcert -rfc -alias ca -keystore "$D/ca.p12" -file "$D/ca.cer"

# the user's key store (<folder>/home/.keystore, KeyStore.getDefaultType()) with two CA-issued key pairs
$K -importcert -alias ca -file "$D/ca.cer" -keystore "$D/home/.keystore"
for n in 1 2; do
	$K -genkeypair -alias user$n -keyalg RSA -keysize 2048 -validity 730 -dname "CN=Test User $n,O=Test,C=SI" \
		-keystore "$D/home/.keystore"
	$K -certreq -alias user$n -keystore "$D/home/.keystore" -file "$D/user$n.csr"
	$K -gencert -alias ca -keystore "$D/ca.p12" -infile "$D/user$n.csr" -outfile "$D/user$n.cer" -rfc -validity 730 \
		-ext ku:c=digitalSignature,keyEncipherment
	$K -importcert -alias user$n -file "$D/user$n.cer" -keystore "$D/home/.keystore"
	rm "$D/user$n.csr"
done
$K -delete -alias ca -keystore "$D/home/.keystore"

# the portal's TLS key for localhost, and a trust store for the program's -Djavax.net.ssl.trustStore
$K -genkeypair -alias tls -keyalg RSA -keysize 2048 -validity 730 -dname "CN=localhost,O=Test Portal,C=SI" \
	-ext san=dns:localhost -keystore "$D/tls.p12"
$K -exportcert -rfc -alias tls -keystore "$D/tls.p12" -file "$D/tls.cer"
$K -importcert -alias tls -file "$D/tls.cer" -keystore "$D/truststore.p12"

# the portal's key for signing request files
$K -genkeypair -alias sign -keyalg RSA -keysize 2048 -validity 730 -dname "CN=Test Portal Requests,O=Test Portal,C=SI" \
	-keystore "$D/sign.p12"
echo "keys made in $D"
