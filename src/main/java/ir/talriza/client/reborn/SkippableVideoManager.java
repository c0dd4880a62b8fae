/*
 * Lazily created singleton that manages the skippable video ad. Its task is a SkippableVideoAd
 * built with a random UUID and the configured server URL. Task, attempts and url are all set
 * before the instance is published, under the VideoAdManagerBase class lock that the other
 * managers share.
 */
package ir.talriza.client.reborn;

import ir.talriza.client.AdadConfig;

import java.util.UUID;

public class SkippableVideoManager extends VideoAdManagerBase {

    private static volatile VideoAdManagerBase instance = null;

    public static VideoAdManagerBase getInstance() {
        if (instance == null)
            synchronized (VideoAdManagerBase.class) {
                if (instance == null) {
                    // Published only once set up, so no other thread sees it without its task.
                    VideoAdManagerBase manager = new SkippableVideoManager();
                    manager.setTask(manager.createAd());
                    // attempts starts at the next sequential id from IdGenerator, not at zero.
                    manager.setAttempts(IdGenerator.nextId());
                    manager.setUrl("AD\u200c TOKEN\u200c HERE SOMEHOW");
                    instance = manager;
                }
            }
        return instance;
    }

    @Override
    public BaseVideoAd createAd() {
        return new SkippableVideoAd(UUID.randomUUID().toString(), AdadConfig.getInstance().getServerUrl(), false);
    }
}
