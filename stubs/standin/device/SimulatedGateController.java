// Stand-in for a Wi-Fi gate controller reached over RDT: it decodes the app's JSON commands with its PIN and answers DEV, SCAN, PIN, WIFI, URL, OTA (fetching the image, whose text is its new version) and UART from its own state (registers, remotes learned when a run presses them, and sensors); it uploads a record of each movement command to the backend replacement. Waiting for Wi-Fi, it joins over AirKiss.
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SimulatedGateController {
    public final String uid;
    public final String model;
    public String firmware = "3.0";
    public String mac = "0200000000AA";
    public String ip = "127.0.0.1";
    public String wifiSsid = "";
    public String wifiPassword = "";
    /** The Wi-Fi network that the device offers of its own, or null; a phone on it reaches this device alone. */
    public String ownAccessPoint;
    /** The module firmware URL that a URL command set, and the one that the last OTA command installed. */
    public String firmwareUrl = "", installedFirmwareUrl = "";
    /** Access points that a SCAN lists: SSID to AUTH. */
    public final Map<String, String> accessPoints = new LinkedHashMap<>();
    /** UART registers: "READ NAME" answers "ACK READ NAME:value" ("ACK NAME:value" for a STATUS), NAK when unset; "WRITE NAME value" and "SET NAME value" store it. */
    public final Map<String, String> registers = new LinkedHashMap<>();
    /** Every UART text command received, without its ";src=" suffix. */
    public final List<String> uartLog = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Learned remotes, each "type + 7-char serial + four 2-char key codes"; RC LIMIT, RC LIST, RC ADD and RC DELETE work on them. */
    public final List<String> remotes = new java.util.concurrent.CopyOnWriteArrayList<>();
    public int remoteLimit = 20;
    /** Sensor slots, "FFFFFFF" when free; SENSOR LIMIT, SENSOR LIST, SENSOR ADD, SENSOR DELETE and SENSOR LEARN work on them. */
    public final List<String> sensors = new ArrayList<>(java.util.Collections.nCopies(5, "FFFFFFF"));
    /** The card that the next READ SENSOR LEARN reports as learned; until then the gate is still learning. */
    public String cardToLearn;
    /** Key functions that RC FUNCTION offers. */
    public final List<String> functions = new ArrayList<>(List.of("00", "01", "06", "07", "DF"));
    /** Where the gate uploads a record of each movement command, with its sender; none: no uploads. */
    public standin.backend.BackendServer cloud;
    private int learningSlot;
    private boolean learningRemote;
    private byte[] pin;
    private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

    public SimulatedGateController(String uid, String model, String pin) {
        this.uid = uid;
        this.model = model;
        this.pin = pin.getBytes(StandardCharsets.UTF_8);
    }

    public synchronized String getPin() {
        return new String(pin, StandardCharsets.UTF_8);
    }

    /** A PIN set on the device itself, such as over its BLE setup service. */
    public synchronized void setPin(String newPin) {
        pin = newPin.getBytes(StandardCharsets.UTF_8);
    }

    /** One frame written by the app: XOR with the PIN, then the JSON command. */
    public void receive(byte[] frame) {
        byte[] current;
        synchronized (this) {
            current = pin;
        }
        String text = new String(xor(frame, current), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            JSONObject command = new JSONObject(text);
            String cmd = command.getString("CMD");
            Object data = command.opt("DATA");
            answer.put("CMD", cmd);
            switch (cmd) {
                case "DEV":
                    JSONObject connection = new JSONObject().put("SSID", wifiSsid).put("SIGNAL", "-50").put("SESSIONS", "1");
                    answer.put("DATA", new JSONObject().put("FW", firmware).put("MAC", mac).put("IP", ip)
                            .put("CONNECTION", connection.toString()).toString());
                    break;
                case "SCAN":
                    JSONArray aps = new JSONArray();
                    for (Map.Entry<String, String> ap : accessPoints.entrySet()) {
                        aps.put(new JSONObject().put("SSID", ap.getKey()).put("AUTH", ap.getValue()).put("LEVEL", "-50"));
                    }
                    answer.put("DATA", aps.toString());
                    break;
                case "PIN":
                    String newPin = data instanceof JSONObject ? ((JSONObject) data).optString("CODE") : "";
                    answer.put("RESULT", newPin.isEmpty() ? "-1" : "0");
                    if (!newPin.isEmpty()) {
                        synchronized (this) {
                            pin = newPin.getBytes(StandardCharsets.UTF_8);
                        }
                        // The app reads the answer under the new PIN, which it takes up once the command is out.
                        byte[] reply = xor(answer.toString().getBytes(StandardCharsets.UTF_8), newPin.getBytes(StandardCharsets.UTF_8));
                        new Thread(() -> {
                            try {
                                Thread.sleep(200);
                                answers.put(reply);
                            } catch (InterruptedException ignored) {
                            }
                        }).start();
                        return;
                    }
                    break;
                case "URL":
                    firmwareUrl = data instanceof JSONObject ? ((JSONObject) data).optString("URL") : "";
                    answer.put("RESULT", firmwareUrl.isEmpty() ? "-1" : "0");
                    break;
                case "OTA":
                    // It fetches the image from the URL and runs it: a simulated image is its version text.
                    try (InputStream image = new URL(firmwareUrl).openStream()) {
                        firmware = new String(image.readAllBytes(), StandardCharsets.UTF_8).trim();
                        installedFirmwareUrl = firmwareUrl;
                        answer.put("RESULT", "0");
                    } catch (IOException e) {
                        answer.put("RESULT", "-1");
                    }
                    break;
                case "UART":
                    String line = data instanceof JSONObject ? ((JSONObject) data).optString("PKCMD") : "";
                    answer.put("RESULT", 0).put("DATA", uart(line));
                    break;
                default:
                    if (data instanceof JSONObject) {
                        JSONObject fields = (JSONObject) data;
                        if (fields.has("SSID")) {
                            wifiSsid = fields.getString("SSID");
                            wifiPassword = fields.optString("PASS");
                        }
                    }
                    answer.put("RESULT", "0");
            }
            answers.put(xor(answer.toString().getBytes(StandardCharsets.UTF_8), current));
        } catch (JSONException | InterruptedException e) {
            answers.add(xor("ERROR".getBytes(StandardCharsets.UTF_8), current));
        }
    }

    /** One UART text command, as the AV UART transfer also carries it; returns the reply line. */
    public synchronized String uart(String line) {
        String text = line.split(";src=")[0].trim();
        uartLog.add(text);
        String[] words = text.split(" ", 3);
        String remote = remoteCommand(text);
        if (remote != null) {
            return remote;
        }
        if (cloud != null && text.matches("FULL OPEN|FULL CLOSE|PED OPEN|STOP")) {
            cloud.deviceLog(uid, line.trim());
        }
        // The function string ("FUNCTION" register, ",1:05,2:3,..."): read back after the command, written as "WRITE FUNCTION,...".
        if (text.equals("READ FUNCTION") && registers.containsKey("FUNCTION")) {
            return "ACK READ FUNCTION" + registers.get("FUNCTION");
        }
        if (text.equals("RS") && registers.containsKey("RS")) {
            return "ACK RS:" + registers.get("RS");
        }
        // UART version 2 reads its parameters as "RP,n": the "RP" register's values from the n-th on.
        if (text.startsWith("RP,") && registers.containsKey("RP")) {
            List<String> values = List.of(registers.get("RP").split(","));
            return "ACK " + text + ":" + String.join(",", values.subList(Integer.parseInt(text.substring(3)) - 1, values.size()));
        }
        if (text.startsWith("WRITE FUNCTION,")) {
            registers.put("FUNCTION", text.substring(14));
            return "ACK FUNCTION";
        }
        if (words.length >= 2 && words[0].equals("READ")) {
            String name = text.substring(5);
            String value = registers.get(name);
            return value == null ? "NAK " + text : "ACK " + (name.endsWith("STATUS") ? name : text) + ":" + value;
        }
        if (words.length == 3 && (words[0].equals("WRITE") || words[0].equals("SET"))) {
            registers.put(words[1], words[2]);
        }
        // The gate moves at once: READ STATUS then answers its new state and position.
        if (text.equals("FULL OPEN") || text.equals("PED OPEN")) {
            registers.put("STATUS", text.equals("FULL OPEN") ? "OPENED,100" : "PED OPENED,30");
        } else if (text.equals("FULL CLOSE")) {
            registers.put("STATUS", "CLOSED,0");
        } else if (text.equals("SYSTEM TEST")) {
            registers.put("LEARN STATUS", "SYSTEM LEARN COMPLETE");
        } else if (text.equals("LIGHT ON") || text.equals("LIGHT OFF") || text.equals("LIGHT TOGGLE")) {
            boolean on = text.equals("LIGHT TOGGLE") ? !"ON".equals(registers.get("LIGHT STATUS")) : text.equals("LIGHT ON");
            registers.put("LIGHT STATUS", on ? "ON" : "OFF");
            if (registers.containsKey("RS")) {
                // The first byte of the RS status carries the light in bit 0.
                String[] bytes = registers.get("RS").split(",", 2);
                int first = (Integer.parseInt(bytes[0], 16) & ~1) | (on ? 1 : 0);
                registers.put("RS", String.format("%02X", first) + (bytes.length > 1 ? "," + bytes[1] : ""));
            }
        } else if (text.equals("STOP") && registers.containsKey("STATUS")) {
            registers.put("STATUS", "STOPPED," + registers.get("STATUS").split(",")[1]);
        }
        return "ACK " + text;
    }

    /** The remote and sensor commands; null for any other. Lists and adds take ",item,item...". */
    private String remoteCommand(String text) {
        String[] items = text.replaceFirst("^(RC|SENSOR) (LIST|ADD|DELETE) ", "").split(",");
        int learned = sensors.size() - java.util.Collections.frequency(sensors, "FFFFFFF");
        if (text.equals("RC LIMIT")) {
            return "ACK RC LIMIT," + remoteLimit + "," + remotes.size();
        } else if (text.equals("SENSOR LIMIT")) {
            StringBuilder used = new StringBuilder();
            sensors.forEach(s -> used.append(s.equals("FFFFFFF") ? '0' : '1'));
            return "ACK SENSOR LIMIT," + sensors.size() + "," + learned + "," + used;
        } else if (text.startsWith("RC LIST ") || text.startsWith("SENSOR LIST ")) {
            List<String> from = text.startsWith("RC") ? remotes : sensors;
            int start = Integer.parseInt(items[0]);
            int end = Math.min(from.size(), start + Integer.parseInt(items[1]));
            return "ACK " + text.substring(0, text.indexOf(" LIST") + 5) + (start < end ? "," + String.join(",", from.subList(start, end)) : "");
        } else if (text.startsWith("RC ADD ") || text.startsWith("RC DELETE ")) {
            for (String item : items) {
                if (!item.isEmpty()) {
                    remotes.removeIf(r -> r.startsWith(item.substring(0, 8)));
                    if (text.startsWith("RC ADD ")) remotes.add(item);
                }
            }
        } else if (text.startsWith("SENSOR ADD ") || text.startsWith("SENSOR DELETE ")) {
            for (String item : items) {
                if (item.contains(":")) {
                    sensors.set(Integer.parseInt(item.split(":")[0]) - 1, item.split(":")[1]);
                } else if (sensors.contains(item)) {
                    sensors.set(sensors.indexOf(item), "FFFFFFF");
                }
            }
        } else if (text.startsWith("SENSOR LEARN ")) {
            learningSlot = Integer.parseInt(text.substring(13));
        } else if (text.equals("READ SENSOR LEARN")) {
            if (cardToLearn == null) return "SENSOR LEARNING";
            sensors.set(learningSlot - 1, cardToLearn);
            cardToLearn = null;
            return "SENSOR LEARN COMPLETE=" + sensors.get(learningSlot - 1);
        } else if (text.equals("REMOTE LEARN")) {
            learningRemote = true;
        } else if (text.equals("RC FUNCTION")) {
            return "ACK RC FUNCTION," + functions.size() + "," + String.join(",", functions);
        } else {
            return null;
        }
        return "ACK " + text;
    }

    /** A remote's button pressed near the gate: after a REMOTE LEARN it learns that remote ("type + serial + key codes"), else it ignores it. */
    public synchronized void pressRemote(String remote) {
        if (learningRemote && remotes.size() < remoteLimit) {
            remotes.removeIf(r -> r.startsWith(remote.substring(0, 8)));
            remotes.add(remote);
            learningRemote = false;
        }
    }

    /**
     * A controller waiting for Wi-Fi: it hears the AirKiss broadcasts that reach the UDP port, whose packet lengths carry
     * the data (magic code: total length and SSID CRC; prefix: password length; sequences: a CRC, an index and four
     * bytes of password + random byte + SSID). It joins the network they name, registers, so that a LAN search finds it,
     * and answers the phone from its new address (loopback on this host) with the random byte.
     */
    public void awaitAirKiss(int port) throws IOException {
        DatagramSocket air = new DatagramSocket(null);
        air.setReuseAddress(true);
        air.bind(new InetSocketAddress(InetAddress.getByName("255.255.255.255"), port));
        Thread listener = new Thread(() -> {
            int[] last = new int[4];
            Map<Integer, ByteArrayOutputStream> parts = new HashMap<>();
            int total = -1, passwordLength = -1, index = -1;
            byte[] data = null;
            try (DatagramSocket socket = air; DatagramSocket reply = new DatagramSocket()) {
                while (data == null) {
                    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                    socket.receive(packet);
                    int value = packet.getLength();
                    boolean header = value >= 0x80 && value < 0x100;
                    if (header && last[3] >= 0x80 && last[3] < 0x100) {
                        index = value & 0x7F;
                        parts.put(index, new ByteArrayOutputStream());
                    } else if (header) {
                        index = -1;
                    } else if (value >= 0x100 && index >= 0) {
                        parts.get(index).write(value & 0xFF);
                    }
                    System.arraycopy(last, 1, last, 0, 3);
                    last[3] = value;
                    if (last[0] < 0x10 && last[1] >> 4 == 1 && last[2] >> 4 == 2 && last[3] >> 4 == 3) {
                        total = (last[0] == 8 ? 0 : last[0]) << 4 | last[1] & 0xF;
                    } else if (last[0] >> 4 == 4 && last[1] >> 4 == 5 && last[2] >> 4 == 6 && last[3] >> 4 == 7) {
                        passwordLength = (last[0] & 0xF) << 4 | last[1] & 0xF;
                    }
                    ByteArrayOutputStream joined = new ByteArrayOutputStream();
                    for (int i = 0; total > 0 && parts.containsKey(i) && joined.size() < total; i++) {
                        joined.write(parts.get(i).toByteArray());
                    }
                    if (passwordLength >= 0 && total > passwordLength && joined.size() == total) {
                        data = joined.toByteArray();
                    }
                }
                synchronized (this) {
                    wifiPassword = new String(data, 0, passwordLength, StandardCharsets.UTF_8);
                    wifiSsid = new String(data, passwordLength + 1, total - passwordLength - 1, StandardCharsets.UTF_8);
                }
                DeviceRegistry.register(this);
                byte[] answer = {data[passwordLength]};
                for (int i = 0; i < 3; i++) {
                    reply.send(new DatagramPacket(answer, 1, InetAddress.getLoopbackAddress(), port));
                }
            } catch (IOException ignored) {
            }
        });
        listener.setDaemon(true);
        listener.start();
    }

    /** The next answer, waiting up to timeoutMs; null when there is none. */
    public byte[] nextAnswer(long timeoutMs) throws InterruptedException {
        return answers.poll(timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static byte[] xor(byte[] buf, byte[] key) {
        byte[] out = new byte[buf.length];
        for (int i = 0; i < buf.length; i++) {
            out[i] = (byte) (buf[i] ^ key[i % key.length]);
        }
        return out;
    }
}
