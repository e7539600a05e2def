package de.cyrinix.cdjandroid2.helper;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the CDJ server by publishing them to its topic on its MQTT broker.
 */
public class MqttPublisher {

    public static void Publish(String mqttAddress, String topic, String message) throws MqttException {
        MqttClient client = new MqttClient(mqttAddress, MqttClient.generateClientId(), new MemoryPersistence());
        try {
            client.connect();
            client.publish(topic, message.getBytes(StandardCharsets.UTF_8), 1, false);
            client.disconnect();
        } finally {
            client.close();
        }
    }
}
