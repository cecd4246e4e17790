// Stand-in for the JSR-120 (WMA) Message interface: the members the app and the SMS stand-in use.
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String addr);
}
