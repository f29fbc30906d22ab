/*
 * Asynchronous contract: a list of string-to-string message maps goes in and one string reply
 * comes out. It also provides a display name and a connection test.
 */
package net.pellatec.aicompanionmod.API;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface LLMProvider {
    CompletableFuture<String> makeRequest(List<Map<String, String>> messages);

    String getDisplayName();

    CompletableFuture<String> testConnection();
}
