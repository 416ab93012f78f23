// Stand-in for the AWS IoT message broker, its device shadows and the simulated WBT01s' side of the cloud link, for runs and tests on this machine.
// A Moquette MQTT broker over TLS with client certificates on localhost port 8883 (the port that the app's AWS IoT library connects to);
// as a certificate authority it signs the broker's certificate and the user certificates that the backend replacement hands out;
// for each gate controller in DeviceRegistry whose UID is the thing name, it answers a shadow get from the controller's state, runs the
// commands sent on <thing>/wbt01Rx on the controller and answers on <thing>/wbt01Tx. The endpoint name comes from the system property
// aws.iot.endpoint, the authority's key and certificate from the PKCS#12 key store (password "changeit", alias "iot-ca") that the
// system property aws.iot.ca names; a run points that name at this machine (the tests' JVM reads the hosts file that
// jdk.net.hosts.file names) and makes the app trust the broker with javax.net.ssl.trustStore set to that same key store.
package standin.aws;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import standin.device.DeviceRegistry;
import standin.device.SimulatedGateController;

public class IotBroker {
    /** Fixed by the app's AWS IoT library. */
    public static final int PORT = 8883;
    private static final String SHADOW = "$aws/things/";
    private static PrivateKey caKey;
    private static X509Certificate ca;
    private final Server server = new Server();
    private final ScheduledExecutorService motion = Executors.newSingleThreadScheduledExecutor();

    /** The broker's host name as the backend replacement hands it out; the AWS IoT library takes the region from its third label. */
    public static String endpoint() {
        return System.getProperty("aws.iot.endpoint", "standin.iot.eu-central-1.localhost");
    }

    /** A new key pair and its certificate, signed by this machine's certificate authority: {certificate PEM, RSA private key PEM}. */
    public static synchronized String[] issue(String commonName) throws Exception {
        KeyPair keys = newKeys();
        X509Certificate certificate = sign(commonName, keys);
        return new String[]{pem("CERTIFICATE", certificate.getEncoded()), pem("RSA PRIVATE KEY", pkcs1(keys))};
    }

    /** Starts the broker on localhost, with a certificate for endpoint(); clients must show a certificate that this machine signed. */
    public static IotBroker start() throws Exception {
        IotBroker broker = new IotBroker();
        KeyPair keys;
        X509Certificate certificate;
        synchronized (IotBroker.class) {
            keys = newKeys();
            certificate = sign(endpoint(), keys);
        }
        Properties config = new Properties();
        config.setProperty("host", "localhost");
        config.setProperty("port", "disabled");
        config.setProperty("ssl_port", String.valueOf(PORT));
        config.setProperty("need_client_auth", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.server.startServer(new MemoryConfig(config), Collections.singletonList(broker.new Things()), () -> {
            try {
                return SslContextBuilder.forServer(keys.getPrivate(), certificate).trustManager(ca)
                        .clientAuth(ClientAuth.REQUIRE).sslProvider(SslProvider.JDK).build();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, null, null);
        return broker;
    }

    public void stop() {
        motion.shutdownNow();
        server.stopServer();
    }

    private void publish(String topic, String text) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE).retained(false)
                .payload(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8)).build(), "standin-iot");
    }

    /** The simulated units' side: shadow gets and wbt01Rx commands, answered from and run on the controller with the thing's UID. */
    private class Things extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "things";
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            String topic = message.getTopicName();
            String text = message.getPayload().toString(StandardCharsets.UTF_8);
            message.getPayload().release();
            String thing = topic.startsWith(SHADOW) ? topic.split("/")[2] : topic.split("/")[0];
            SimulatedGateController unit = DeviceRegistry.find(thing);
            if (unit == null) {
                return;
            }
            if (topic.equals(SHADOW + thing + "/shadow/get")) {
                publish(topic + "/accepted", shadow(unit, false));
            } else if (topic.equals(thing + "/wbt01Rx") && text.startsWith("c=")) {
                publish(thing + "/wbt01Tx", unit.uart(text.substring(2)));
                // A movement takes a second: the unit reports itself moving at once, and where it stopped when it ends.
                boolean moves = text.substring(2).split(";")[0].matches("FULL OPEN|PED OPEN|FULL CLOSE");
                publish(SHADOW + thing + "/shadow/update/accepted", shadow(unit, moves));
                if (moves) {
                    motion.schedule(() -> publish(SHADOW + thing + "/shadow/update/accepted", shadow(unit, false)), 1, TimeUnit.SECONDS);
                }
            }
        }

        @Override
        public void onSessionLoopError(Throwable error) {
        }
    }

    /**
     * The unit's shadow document: online once it has joined a Wi-Fi network; its status bytes carry the operating bit, the open bit
     * (the direction while moving) and the position of its gate, halfway while it moves.
     */
    static String shadow(SimulatedGateController unit, boolean moving) {
        JSONObject reported = new JSONObject();
        String[] status = unit.registers.getOrDefault("STATUS", "CLOSED,0").split(",");
        int position = moving ? 50 : Integer.parseInt(status[1]);
        try {
            reported.put("Connected", !unit.wifiSsid.isEmpty());
            reported.put("DEV STATUS", String.format("00,00,%02X,%02X,00,00,%02X", moving ? 0x40 : 0, (status[0].contains("OPEN") ? 0x80 : 0) | position, position));
            reported.put("DEV INFO", unit.registers.getOrDefault("DEVINFO", ""));
            reported.put("WBT PIN", encodePin(unit.getPin()));
            reported.put("WBT VER", unit.firmware);
            reported.put("WIFI SSID", unit.wifiSsid);
            reported.put("IP", unit.ip);
            reported.put("WiFi MAC", unit.mac);
            reported.put("UART VER", 2);
            reported.put("OTA STATE", 0);
            return new JSONObject().put("state", new JSONObject().put("reported", reported))
                    .put("timestamp", System.currentTimeMillis() / 1000).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shadow's PIN form: per character, one less at even and one more at odd positions, bit-inverted, as comma-separated hex. */
    static String encodePin(String pin) {
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            int shifted = (pin.charAt(i) + (i % 2 == 0 ? -1 : 1)) & 0xFF;
            encoded.append(i > 0 ? "," : "").append(String.format("%02X", ~shifted & 0xFF));
        }
        return encoded.toString();
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate sign(String name, KeyPair keys) throws Exception {
        if (ca == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("aws.iot.ca"))) {
                store.load(in, "changeit".toCharArray());
            }
            caKey = (PrivateKey) store.getKey("iot-ca", "changeit".toCharArray());
            ca = (X509Certificate) store.getCertificate("iot-ca");
        }
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(ca.getSubjectX500Principal().getName()),
                BigInteger.valueOf(now).shiftLeft(16).add(BigInteger.valueOf(System.nanoTime() & 0xFFFF)), new Date(now - 86400000L),
                new Date(now + 365 * 86400000L), new X500Name("CN=" + name), keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.dNSName, name)));
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
    }

    /** The RSA key in PKCS#1 form, as AWS IoT hands keys out: the PKCS#8 wrapping's inner octet string. */
    private static byte[] pkcs1(KeyPair keys) {
        return org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(keys.getPrivate().getEncoded()).getPrivateKey().getOctets();
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }
}
