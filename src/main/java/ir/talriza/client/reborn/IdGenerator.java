/*
 * Hands out sequential ids that wrap within a 24-bit range. It also sends user-action messages to
 * remote logging, tagged with the user log type.
 */
package ir.talriza.client.reborn;

import com.sdk.log.LogField;
import com.sdk.log.RemoteLog;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {

    final private static AtomicInteger counter = new AtomicInteger(1);


    /**
     * A compare-and-set loop returns the current value and stores its successor. After 0xffffff
     * comes 1, so ids cycle through 1..16777215 and never yield 0, even when threads call at the
     * same time.
     */
    public static int nextId(){
        for(;;) {
            int current = counter.get();
            int next = current + 1;
            if (next>0xffffff)
                next=1;
            if (counter.compareAndSet(current, next))
                return current;
        }
    }

    public static void logUserAction(String message){
        RemoteLog.log("ADAD_SDK",message, new LogField("type",RemoteLogType.USER.getValue()) );
    }
}
