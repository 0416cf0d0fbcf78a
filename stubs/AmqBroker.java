/*
 * Not a stand-in: the launcher of the real ActiveMQ broker from Maven Central (org.apache.activemq:activemq-broker,
 * the one spring-boot-starter-activemq brings), for the cache commands that the nodes send each other (plugins.cache.amq).
 * stubs/start.sh runs it with the project's classpath: java stubs/AmqBroker.java PORT. No persistence, no JMX.
 */
import org.apache.activemq.broker.BrokerService;

public class AmqBroker {

    public static void main(String[] args) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.setDataDirectory("target/stubs/activemq-data");
        broker.addConnector("tcp://127.0.0.1:" + args[0]);
        broker.start();
        broker.waitUntilStopped();
    }
}
