/*
 * Asynchronous contract for image analysis: image bytes plus text go in, and a string reply comes
 * out. It also provides a display name and a connection test.
 */
package net.pellatec.aicompanionmod.API;

import java.util.concurrent.CompletableFuture;

public interface ImageAnalysisProvider {
    CompletableFuture<String> AnalyseImage(byte[] imageBytes, String text);

    String getDisplayName();

    CompletableFuture<String> testConnection();
}
