/*
 * Filled by OnvifProfiles.parse while it reads a GetProfiles answer. The token is fixed at
 * construction, and the other fields are set as their elements appear and stay null until then.
 * Width and height keep the device's text and are not converted to numbers.
 */
package org.linphone.cameras.model;

/**
 * One media profile of an ONVIF device. The token names it in the stream URI request.
 */
public class Stream {
    private final String token;
    private String name;
    private String encoding;
    private String width;
    private String height;

    public Stream(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
