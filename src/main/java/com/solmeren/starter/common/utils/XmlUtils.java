package com.solmeren.starter.common.utils;

/**
 * Reads the CAS server's XML answers, through the CAS client's parser.
 */
public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * @return the text of the first element of that local name (any namespace), "" when there is none
     */
    public static String getTextForElement(String xml, String element) {
        return org.jasig.cas.client.util.XmlUtils.getTextForElement(xml, element);
    }
}
