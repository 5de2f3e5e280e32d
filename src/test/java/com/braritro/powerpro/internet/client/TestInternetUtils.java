/*
 * Tests InternetUtils parsing, formatting and checking in JUnit 3 style, using fixed sample
 * addresses. Each test method reassigns its locals case by case and shares no state, and setUp and
 * tearDown only call the base versions.
 */
package com.braritro.powerpro.internet.client;

import com.braritro.framework.client.exception.InvalidIPFormatException;

import junit.framework.TestCase;

public class TestInternetUtils extends TestCase {
    public TestInternetUtils(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testCheckIP() {
        //first case
        String ip = "192.168.10.15";
        boolean acceptEmpty = false;
        boolean expectedReturn = true;
        boolean actualReturn = InternetUtils.checkIP(ip, acceptEmpty);
        assertEquals("return value", expectedReturn, actualReturn);

        //second case
        ip = "";
        acceptEmpty = false;
        expectedReturn = false;
        actualReturn = InternetUtils.checkIP(ip, acceptEmpty);
        assertEquals("return value", expectedReturn, actualReturn);


        //third case
        ip = "256.15.22";
        acceptEmpty = false;
        expectedReturn = false;
        actualReturn = InternetUtils.checkIP(ip, acceptEmpty);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testCheckMac() {
        //first case
        String macAddress = "0:F:10:22:99:AB";
        boolean canBeEmpty = false;
        boolean expectedReturn = true;
        boolean actualReturn = InternetUtils.checkMac(macAddress, canBeEmpty);
        assertEquals("return value", expectedReturn, actualReturn);

        //second case
        macAddress = "";
        canBeEmpty = false;
        expectedReturn = false;
        actualReturn = InternetUtils.checkMac(macAddress, canBeEmpty);
        assertEquals("return value", expectedReturn, actualReturn);

        //third case
        macAddress = "";
        canBeEmpty = true;
        expectedReturn = true;
        actualReturn = InternetUtils.checkMac(macAddress, canBeEmpty);
        assertEquals("return value", expectedReturn, actualReturn);

        //fourth case
        macAddress = "TR:AA:BB:QQ:1:2";
        canBeEmpty = true;
        expectedReturn = false;
        actualReturn = InternetUtils.checkMac(macAddress, canBeEmpty);
        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testIpLongToString1() {
        //first case

        long ip = 0xf0f0f0f0L;

        String expectedReturn = "240.240.240.240";
        String actualReturn = InternetUtils.ipLongToString(ip);

        assertEquals("return value", expectedReturn, actualReturn);
    }

    public void testIpStringToLong() throws InvalidIPFormatException {
        //first case

        String str = "10.0.0.1";

        long expectedReturn = 0x0a000001;
        long actualReturn = InternetUtils.ipStringToLong(str);
        assertEquals("return value", expectedReturn, actualReturn);

        //second case

        str = "255.0.15.1";

        // The L suffix matters here, because as an int 0xff000f01 is negative and would widen to a
        // negative long that does not equal the parsed value.
        expectedReturn = 0xff000f01L;

        actualReturn = InternetUtils.ipStringToLong(str);
        assertEquals("return value", expectedReturn, actualReturn);


        //third case

        str = "255.0.15.999";

        // This expected value goes unused, since 999 exceeds 255 and the call must throw.
        expectedReturn = 0xff000f01L;

        try {
            actualReturn = InternetUtils.ipStringToLong(str);
            // Reached only when no exception is thrown, and it forces the test to fail.
            assertTrue("exception not thrown", false);
        } catch (InvalidIPFormatException ex) {
            System.out.println(ex.getMessage());
            assertTrue("exception thrown", true);
        }
    }

    public void testMacStringToLong() throws InvalidMacAddress {


        String mac = "03:05:99:11:23:FF";

        long expectedReturn = 0x0305991123FFL;
        long actualReturn = InternetUtils.macStringToLong(mac);
        assertEquals("return value", expectedReturn, actualReturn);


        // "FFF" is 4095, which is above 0xFF, so parsing throws.
        mac = "03:FFF:99:11:23:FF";

        expectedReturn = 0x0305991123FFL;

        try {
            actualReturn = InternetUtils.macStringToLong(mac);
            assertTrue("exception not thrown", false);
        } catch (InvalidMacAddress ex) {
            System.out.println(ex.getMessage());
            assertTrue("exception thrown", true);
        }
    }

    public void testMacLongToString() {


        // Only prints the result, with no assertion; by the conversion rule the output is
        // "00:fd:11:01:22:43".
        System.out.println(InternetUtils.macLongToString(0xFD11012243L));
    }

}
