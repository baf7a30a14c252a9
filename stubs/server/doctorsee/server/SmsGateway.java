// Stand-in for the SMS gateway: instead of texting a phone it writes the message to the stand-in server's log.
package doctorsee.server;

class SmsGateway {
    static void send(String phone, String text) {
        StandInServer.log().add("SMS to " + phone + ": " + text);
    }
}
