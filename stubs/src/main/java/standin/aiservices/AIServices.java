// Stand-in for the AI services (OpenAI, Ollama, the Player2 app, ElevenLabs, the Cheems gateway): one loopback HTTP server.
package standin.aiservices;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every service shares one host and port, so a request's service is told by its path and headers:
 * player2-game-key is the Player2 app, a Bearer Authorization is OpenAI, xi-api-key is ElevenLabs,
 * the gateway's own paths are Cheems, and the rest is Ollama. Any other GET serves a file from the
 * raw-files folder (the host of the remote prompt and the version file).
 *
 * Command line: port acceptedKey rawFilesDir player2OutputDir microphoneWav [ollamaModel,...]
 */
public class AIServices {
    public static final List<String> DEFAULT_OLLAMA_MODELS = List.of("llama3.2", "llava", "whisper");
    private static final Gson gson = new Gson();

    private final HttpServer server;
    private final String acceptedKey;
    private final Path rawFilesDir;
    private final Path player2OutputDir;
    private final Path microphoneWav;
    private final List<String> ollamaModels;
    /** The gateway is a paid account service: only users registered in-process are accepted. */
    private final Set<String> cheemsUsers = ConcurrentHashMap.newKeySet();
    private final AtomicInteger spokenFiles = new AtomicInteger();
    private volatile long recordingStart = -1;

    private AIServices(int port, String acceptedKey, Path rawFilesDir, Path player2OutputDir, Path microphoneWav,
                       List<String> ollamaModels) throws IOException {
        this.acceptedKey = acceptedKey;
        this.rawFilesDir = rawFilesDir;
        this.player2OutputDir = player2OutputDir;
        this.microphoneWav = microphoneWav;
        this.ollamaModels = ollamaModels;
        // Every service listens on this one loopback address and port, whereas the public OpenAI
        // and ElevenLabs APIs sit on their own remote hosts.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Port 0 picks a free port; port() tells which. */
    public static AIServices start(int port, String acceptedKey, Path rawFilesDir, Path player2OutputDir,
                                   Path microphoneWav) throws IOException {
        return new AIServices(port, acceptedKey, rawFilesDir, player2OutputDir, microphoneWav, DEFAULT_OLLAMA_MODELS);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void registerCheemsUser(String userId) {
        cheemsUsers.add(userId);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        List<String> models = args.length > 5 ? List.of(args[5].split(",")) : DEFAULT_OLLAMA_MODELS;
        AIServices services = new AIServices(Integer.parseInt(args[0]), args[1], Path.of(args[2]), Path.of(args[3]),
                Path.of(args[4]), models);
        System.out.println("AI services stand-in on http://127.0.0.1:" + services.port() + " (api_base_url)");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            var headers = ex.getRequestHeaders();
            if (ex.getRequestMethod().equals("GET")) {
                serveFile(ex, path);
            } else if (headers.containsKey("player2-game-key")) {
                player2(ex, path, body);
            } else if (headers.containsKey("xi-api-key")) {
                elevenLabs(ex, path, body, headers.getFirst("xi-api-key"));
            } else if (headers.containsKey("Authorization")) {
                openAI(ex, path, body, headers.getFirst("Authorization"));
            } else if (List.of("/api/chat/completion", "/api/verify-username", "/api/stt/transcribe", "/api/tts",
                    "/api/image/analyse").contains(path)) {
                cheems(ex, path, body);
            } else {
                ollama(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Map.of("error", String.valueOf(e.getMessage())));
        } finally {
            System.out.println("[AI services] " + ex.getRequestMethod() + " " + path + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        Path file = rawFilesDir.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            sendBytes(ex, 404, "text/plain", "404: Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            sendBytes(ex, 200, "text/plain", Files.readAllBytes(file));
        }
    }

    // ---- OpenAI ----

    private void openAI(HttpExchange ex, String path, byte[] body, String authorization) throws Exception {
        String key = authorization.replaceFirst("^Bearer", "").trim();
        if (key.isEmpty()) {
            send(ex, 401, openAIError("You didn't provide an API key. You need to provide your API key in an "
                    + "Authorization header using Bearer auth (i.e. Authorization: Bearer YOUR_KEY)."));
        } else if (!key.equals(acceptedKey)) {
            send(ex, 401, openAIError("Incorrect API key provided: " + key
                    + ". You can find your API key at https://platform.openai.com/account/api-keys."));
        } else if (path.equals("/v1/chat/completions")) {
            // The request's model field is never checked here, so any model name gets an answer;
            // OpenAI answers an unknown model with a 404 error.
            send(ex, 200, chatCompletion(json(body)));
        } else if (path.equals("/v1/audio/transcriptions")) {
            // Only the file field is read: the model field that OpenAI's transcription endpoint
            // requires, and fields such as response_format, are ignored.
            send(ex, 200, Map.of("text", Speech.transcribe(multipart(ex, body).get("file"))));
        } else {
            send(ex, 404, openAIError("Invalid URL (POST " + path + ")"));
        }
    }

    private static Map<String, Object> openAIError(String message) {
        return Map.of("error", Map.of("message", message, "type", "invalid_request_error"));
    }

    /** OpenAI's chat completion answer; an image_url part makes it a description of that image. */
    private static Map<String, Object> chatCompletion(JsonObject request) throws IOException {
        String content = null;
        for (JsonElement message : request.getAsJsonArray("messages")) {
            JsonElement parts = message.getAsJsonObject().get("content");
            if (!parts.isJsonArray()) continue;
            for (JsonElement part : parts.getAsJsonArray()) {
                if (part.getAsJsonObject().has("image_url")) {
                    String url = part.getAsJsonObject().getAsJsonObject("image_url").get("url").getAsString();
                    // Only data URLs work, since the text after the first comma is decoded as
                    // base64, while OpenAI also fetches plain https image URLs; with several image
                    // parts the last one wins.
                    content = Replies.describeImage(Base64.getDecoder().decode(url.substring(url.indexOf(',') + 1)));
                }
            }
        }
        if (content == null) {
            content = Replies.chat(request.getAsJsonArray("messages"));
        }
        // Fields that OpenAI puts in every completion, such as id, created, model and usage, are
        // left out.
        return Map.of("object", "chat.completion", "choices", List.of(Map.of("index", 0, "finish_reason", "stop",
                "message", Map.of("role", "assistant", "content", content))));
    }

    // ---- The Player2 app ----

    private void player2(HttpExchange ex, String path, byte[] body) throws Exception {
        switch (path) {
            case "/v1/chat/completions" -> send(ex, 200, chatCompletion(json(body)));
            case "/v1/tts/speak" -> {
                // The app plays the speech itself; its speaker is a WAV file in the output folder.
                Files.createDirectories(player2OutputDir);
                Path wav = player2OutputDir.resolve("speech-" + spokenFiles.incrementAndGet() + ".wav");
                Speech.toWav(json(body).get("text").getAsString(), wav);
                send(ex, 200, Map.of("status", "ok"));
            }
            case "/v1/stt/start" -> {
                recordingStart = System.currentTimeMillis();
                send(ex, 200, Map.of("status", "recording"));
            }
            case "/v1/stt/stop" -> {
                // The app heard the microphone from start to stop.
                long start = recordingStart;
                recordingStart = -1;
                String text = "";
                if (start >= 0 && Files.exists(microphoneWav)) {
                    text = Speech.transcribe(microphoneWav, (System.currentTimeMillis() - start) / 1000.0);
                }
                send(ex, 200, Map.of("text", text));
            }
            default -> send(ex, 404, Map.of("error", "Not found"));
        }
    }

    // ---- ElevenLabs ----

    private void elevenLabs(HttpExchange ex, String path, byte[] body, String key) throws Exception {
        if (!key.equals(acceptedKey)) {
            send(ex, 401, Map.of("detail", Map.of("status", "invalid_api_key", "message", "Invalid API key")));
        } else if (path.matches("/v1/text-to-speech/[^/]+/stream")) {
            // The voice id in the path, the model and the output_format query parameter are
            // ignored and raw PCM always comes back, while ElevenLabs sends MP3 unless
            // output_format asks for another format.
            streamSpeech(ex, json(body).get("text").getAsString());
        } else {
            send(ex, 404, Map.of("detail", "Not Found"));
        }
    }

    // ---- Ollama ----

    private void ollama(HttpExchange ex, String path, byte[] body) throws Exception {
        boolean openAICompatible = path.equals("/v1/audio/transcriptions");
        Map<String, byte[]> parts = openAICompatible ? multipart(ex, body) : null;
        JsonObject request = openAICompatible ? null : json(body);
        String model = openAICompatible ? new String(parts.getOrDefault("model", new byte[0]), StandardCharsets.UTF_8)
                : request.has("model") ? request.get("model").getAsString() : "";
        // An exact string match, so a tagged name such as llama3.2:latest gets a 404 here, though
        // Ollama treats it as the same model as llama3.2.
        if (!ollamaModels.contains(model)) {
            String error = "model '" + model + "' not found";
            send(ex, 404, openAICompatible ? Map.of("error", Map.of("message", error, "type", "api_error"))
                    : Map.of("error", error));
            return;
        }
        switch (path) {
            // The stream field is ignored and one JSON object is always sent; Ollama streams
            // newline-delimited chunks for /api/chat and /api/generate unless stream is false.
            case "/api/chat" -> send(ex, 200, Map.of("model", model, "done", true,
                    "message", Map.of("role", "assistant", "content", Replies.chat(request.getAsJsonArray("messages")))));
            case "/api/generate" -> {
                String response;
                if (request.has("images")) {
                    response = Replies.describeImage(Base64.getDecoder().decode(request.getAsJsonArray("images").get(0).getAsString()));
                } else {
                    JsonArray messages = new JsonArray();
                    messages.add(gson.toJsonTree(Map.of("role", "user", "content", request.get("prompt").getAsString())));
                    response = Replies.chat(messages);
                }
                send(ex, 200, Map.of("model", model, "response", response, "done", true));
            }
            // Only details.format comes back; Ollama's answer also carries the modelfile,
            // template, parameters and the rest of details.
            case "/api/show" -> send(ex, 200, Map.of("details", Map.of("format", "gguf")));
            case "/v1/audio/transcriptions" -> send(ex, 200, Map.of("text", Speech.transcribe(parts.get("file"))));
            default -> send(ex, 404, Map.of("error", "404 page not found"));
        }
    }

    // ---- The Cheems gateway ----

    private void cheems(HttpExchange ex, String path, byte[] body) throws Exception {
        Map<String, byte[]> parts = path.equals("/api/stt/transcribe") ? multipart(ex, body) : null;
        JsonObject request = parts == null ? json(body) : null;
        String userId = parts != null ? new String(parts.getOrDefault("userId", new byte[0]), StandardCharsets.UTF_8)
                : request.has("userId") && !request.get("userId").isJsonNull() ? request.get("userId").getAsString() : "";
        if (!cheemsUsers.contains(userId)) {
            send(ex, 401, Map.of("error", "Invalid user ID"));
            return;
        }
        switch (path) {
            case "/api/verify-username" -> send(ex, 200, Map.of("status", "verified"));
            case "/api/chat/completion" -> send(ex, 200, Map.of("text", Replies.chat(request.getAsJsonArray("messages"))));
            case "/api/tts" -> streamSpeech(ex, request.get("text").getAsString());
            case "/api/stt/transcribe" -> send(ex, 200, Map.of("text", Speech.transcribe(parts.get("file"))));
            default -> send(ex, 200, Map.of("text",
                    Replies.describeImage(Base64.getDecoder().decode(request.get("image").getAsString()))));
        }
    }

    // ---- Shared ----

    /** 16 kHz 16-bit mono PCM, sent as it is made. */
    private static void streamSpeech(HttpExchange ex, String text) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0);
        try (InputStream pcm = Speech.pcm(text); OutputStream out = ex.getResponseBody()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = pcm.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        }
    }

    /** The form fields of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(HttpExchange ex, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 maps every byte to one char and back, so the file part survives the split.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, Math.max(headerEnd, 0)));
            if (headerEnd < 0 || !name.find()) continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void send(HttpExchange ex, int status, Object json) throws IOException {
        sendBytes(ex, status, "application/json", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
