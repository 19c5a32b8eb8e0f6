package kd.bos.mq;

/** Stand-in for the platform's kd.bos.mq.MessagePublisher: publishes messages to one queue. */
public interface MessagePublisher {

    void publish(Object message);

    void close();
}
