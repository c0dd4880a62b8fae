package ir.talriza.client.reborn;

import ir.talriza.client.AdadConfig;

import java.util.UUID;

public class SkippableVideoManager extends VideoAdManagerBase {

    private static volatile VideoAdManagerBase instance = null;

    public static VideoAdManagerBase getInstance() {
        if (instance == null)
            synchronized (VideoAdManagerBase.class) {
                if (instance == null) {
                    instance = new SkippableVideoManager();
                    instance.setTask(instance.createAd());
                    instance.setAttempts(IdGenerator.nextId());
                    instance.setUrl("AD\u200c TOKEN\u200c HERE SOMEHOW");
                }
            }
        return instance;
    }

    @Override
    public BaseVideoAd createAd() {
        return new SkippableVideoAd(UUID.randomUUID().toString(), AdadConfig.getInstance().getServerUrl(), false);
    }
}
