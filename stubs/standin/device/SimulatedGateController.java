// Stand-in for a Wi-Fi gate controller reached over RDT: it decodes the app's JSON commands with its PIN and answers DEV, SCAN, PIN, WIFI and UART from its own state.
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
    /** Access points that a SCAN lists: SSID to AUTH. */
    public final Map<String, String> accessPoints = new LinkedHashMap<>();
    /** UART registers: "READ NAME" answers "ACK READ NAME:value" ("ACK NAME:value" for a STATUS), NAK when unset; "WRITE NAME value" and "SET NAME value" store it. */
    public final Map<String, String> registers = new LinkedHashMap<>();
    /** Every UART text command received, without its ";src=" suffix. */
    public final List<String> uartLog = new ArrayList<>();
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
                        // The answer still goes out under the PIN that the command came with.
                        answers.put(xor(answer.toString().getBytes(StandardCharsets.UTF_8), current));
                        synchronized (this) {
                            pin = newPin.getBytes(StandardCharsets.UTF_8);
                        }
                        return;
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
        } else if (text.equals("STOP") && registers.containsKey("STATUS")) {
            registers.put("STATUS", "STOPPED," + registers.get("STATUS").split(",")[1]);
        }
        return "ACK " + text;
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
