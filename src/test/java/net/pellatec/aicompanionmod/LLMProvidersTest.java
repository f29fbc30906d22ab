/*
 * Puts each LLM provider through /reloadAPI with only the LLM enabled, then has the companion
 * answer a chat line. Three more tests check that failure messages reach chat. All tests share one
 * game and one config file, so settings written by one test stay for the next. That is why the
 * test for Ollama not running restores api_base_url in a finally block.
 */
package net.pellatec.aicompanionmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each LLM provider passes its connection test and answers the companion's chat request. */
class LLMProvidersTest extends AIServicesGame {

    @BeforeAll
    static void start() throws Exception {
        startServices();
        startGame();
    }

    @Test
    void eachProviderConnectsAndAnswersTheCompanion() throws Exception {
        // Each row holds the provider value for the config, the API key, the model id and the
        // display name expected in the success line. Empty strings leave the key or model blank.
        String[][] providers = {{"openai", KEY, "gpt-4o-mini", "OpenAI"}, {"ollama", "", "llama3.2", "Ollama"},
                {"player2", "", "", "Player2"}, {"cheems", "user-7", "", "CheemsAPI"}};
        for (String[] provider : providers) {
            if (provider[0].equals("cheems")) {
                // The gateway refuses every user until the account exists.
                assertTrue(reloadLLM("cheems", "user-7", "").contains(
                        "CheemsAPI Error: 401 - The UserID you have provided is invalid"));
                // Registration comes only after the 401 has been seen. The reloadLLM below then
                // passes for the same user id.
                services.registerCheemsUser("user-7");
            }
            List<String> lines = reloadLLM(provider[0], provider[1], provider[2]);
            assertTrue(lines.contains("Successfully Connected to " + provider[3]), lines::toString);
            spawnCompanion();

            // Chat is counted before typing, so the reply is searched for only among newer lines
            // and not in an earlier provider's reply.
            int from = game.chat().size();
            game.type("tell me about " + provider[0]);
            game.awaitChat("<Ava> tell me about " + provider[0], Duration.ofSeconds(20), from);
        }
    }

    @Test
    void aWrongOpenAIKeyIsReported() throws Exception {
        List<String> lines = reloadLLM("openai", "sk-wrong", "gpt-4o-mini");

        // These are the last two lines: the provider's error, then the retry link that ended
        // reloadAPI's wait.
        assertEquals(List.of("OpenAIError: 401 - Incorrect API key provided", "Click [here] to retry."),
                lines.subList(lines.size() - 2, lines.size()));
    }

    @Test
    void anUnknownOllamaModelIsReported() throws Exception {
        List<String> lines = reloadLLM("ollama", "", "no-such-model");

        assertTrue(lines.contains("OllamaError: 404 - Incorrect model ID provided, or the model is not installed"),
                lines::toString);
    }

    @Test
    void anOllamaThatIsNotRunningIsReported() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that was free a moment ago
        // and now has no listener, so the connection attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        configure("api_base_url=http://127.0.0.1:" + closedPort);
        try {
            List<String> lines = reloadLLM("ollama", "", "llama3.2");

            assertTrue(lines.contains("Error: Failed to connect to Ollama. Please verify you have the app open."),
                    lines::toString);
        } finally {
            // Restored even when the assertion fails, because later tests read the same config
            // file.
            configure("api_base_url=http://127.0.0.1:" + services.port());
        }
    }
}
