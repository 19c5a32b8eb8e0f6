package kd.bos.mq;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/** Stand-in for the platform's kd.bos.mq.MQFactory: publishers that keep what is published per queue (in memory) and log it. */
public class MQFactory {

    private static final Log log = LogFactory.getLog(MQFactory.class);
    private static final MQFactory INSTANCE = new MQFactory();
    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    public static MQFactory get() {
        return INSTANCE;
    }

    public MessagePublisher createSimplePublisher(String region, String queueName) {
        List<Object> queue = QUEUES.computeIfAbsent(queueName, k -> new CopyOnWriteArrayList<>());
        return new MessagePublisher() {
            private boolean closed;

            @Override
            public void publish(Object message) {
                if (closed) {
                    throw new IllegalStateException("publisher of " + queueName + " is closed");
                }
                queue.add(message);
                log.info("mq " + region + "/" + queueName + " published: " + message);
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    // host setup: the messages published to a queue so far, oldest first
    public static List<Object> getPublished(String queueName) {
        return QUEUES.getOrDefault(queueName, Collections.emptyList());
    }
}
