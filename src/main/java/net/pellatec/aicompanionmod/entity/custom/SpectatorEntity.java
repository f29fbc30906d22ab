/*
 * Holds a spectator's name, voice ID and personality, and on construction creates its response
 * controller and an audio streamer registered with ClientTickHandler. The controller reads the
 * name and personality through its owner reference when it builds prompts.
 */
package net.pellatec.aicompanionmod.entity.custom;

import net.pellatec.aicompanionmod.tts.AudioStreamer;
import net.pellatec.aicompanionmod.tts.ClientTickHandler;

public class SpectatorEntity {
    public SpectatorResponseController responseController;
    public AudioStreamer streamer;
    public String voiceID;
    public String displayName;
    public String personality;

    public SpectatorEntity(String displayName, String voiceID, String personality) {
        this.voiceID = voiceID;
        this.displayName = displayName;
        this.personality = personality;
        responseController = new SpectatorResponseController(this);
        streamer = new AudioStreamer();
        ClientTickHandler.addStreamer(streamer);
    }
}
