/*
 * Lazily created singleton that manages the reward video ad. Its task is a RewardVideoAd from
 * createAd, built with a random UUID as intent filter id and the configured server URL. The lock
 * is the VideoAdManagerBase class, which the other two managers also use, so their first calls run
 * one at a time.
 */
package ir.talriza.client.reborn;

import ir.talriza.client.AdadConfig;

import java.util.UUID;

public class RewardVideoManager extends VideoAdManagerBase {

    private static volatile VideoAdManagerBase instance = null;

    public static VideoAdManagerBase getInstance() {

        if (instance == null)
            synchronized (VideoAdManagerBase.class) {
                if (instance == null) {
                    // Published only once set up, so no other thread sees it without its task.
                    VideoAdManagerBase manager = new RewardVideoManager();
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
        return new RewardVideoAd(UUID.randomUUID().toString(), AdadConfig.getInstance().getServerUrl(), false);
    }
}
