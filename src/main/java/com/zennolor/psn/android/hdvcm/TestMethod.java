/*
 * Exercises HdvcmPreferenceManager by round-tripping each stored setting and asserting with
 * JUnit's Assert. It also holds helpers that switch the connection mode, restart the library and
 * lock the two address-book CSV files. Each test fetches the singleton for a Context, usually
 * removes the key and checks its default, writes valid values and reads them back, then expects
 * IllegalArgumentException for invalid input. Many tests flip the connection mode between "2" and
 * "1" to see whether a setting is kept per mode or shared. testPreference runs the tests in a
 * fixed order and logs a pass line after each; any failed assertion throws and ends the run.
 */
package com.zennolor.psn.android.hdvcm;

import android.content.Context;
import android.util.Log;

import com.zennolor.psn.android.hdvcm.manager.HdvcmManager;
import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;
import com.zennolor.psn.android.hdvcm.manager.core.HdvcmTestPropFile;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.junit.Assert;

/**
 * Holds no instance state. Every test is static and takes the Context it needs, and only
 * testPreference is an instance method, so running the whole suite needs a TestMethod object while
 * single tests can be called on the class.
 */
public class TestMethod {

    /**
     * Verifies the connection-mode key. After removal the getter must give "2". The setter must
     * accept "1" twice in a row, so rewriting the same value is harmless, and null or "3" must
     * raise IllegalArgumentException. Many later tests switch between these two values to reach IP
     * mode ("2") and NAT traversal mode ("1"), so this checks the switch they all depend on.
     */
    public static void testPreferenceConectionMode(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeConnectionMode();
        // The equals call is made on the getter's result, so the default must be a non-null
        // string; a null there would fail with NullPointerException rather than an assertion.
        Assert.assertTrue(manager.getConnectionMode().equals("2"));
        // プリファレンスに値を設定し取得した値を確認
        manager.setConnectionMode("1");
        Assert.assertTrue(manager.getConnectionMode().equals("1"));
        // 2回目の設定
        manager.setConnectionMode("1");
        Assert.assertTrue(manager.getConnectionMode().equals("1"));

        // 異常系テスト(null)
        try {
            manager.setConnectionMode(null);
            // This line only runs if the setter returned normally. assertTrue(false) then throws
            // AssertionError, which is not an IllegalArgumentException, so it passes the catch
            // below and fails the test. The same try, assert, catch shape is used for every
            // rejected value in this file.
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(1,2以外の値)
        try {
            manager.setConnectionMode("3");
            // The rejected value is tried after a valid one was stored, and no read follows, so
            // the test does not check whether a rejected write leaves the earlier "1" in place.
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // プリファレンスから削除して終了
        manager.removeConnectionMode();
    }

    /**
     * Round-trips the confirmed EULA version string. After removal the getter must return the
     * empty string rather than null, and a dotted version such as "2.0" must come back unchanged.
     * No invalid input is tried here.
     */
    public static void testPreferenceConfirmedEULAVersion(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeConfirmedEULAVersion();
        Assert.assertTrue(manager.getConfirmedEULAVersion().equals(""));
        // プリファレンスに値を設定し取得した値を確認
        manager.setConfirmedEULAVersion("2.0");
        Assert.assertTrue(manager.getConfirmedEULAVersion().equals("2.0"));

        // プリファレンスから削除して終了
        manager.removeConfirmedEULAVersion();
    }

    /**
     * Checks a boolean whose absent value reads as true. Writing false first proves the stored
     * value overrides the default, and writing true afterwards proves a later write replaces an
     * earlier one rather than only the default.
     */
    public static void testPreferenceMicDetection(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeMicDetection();
        // Comparing with true is the same as asserting the value; it fails if an absent key is
        // reported as false.
        Assert.assertTrue(manager.isEnabledMicDetection() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setMicDetection(testFlag);
        Assert.assertTrue(manager.isEnabledMicDetection() == testFlag);
        // プリファレンスの値を反転させ書き込みテスト
        testFlag = true;
        manager.setMicDetection(testFlag);
        Assert.assertTrue(manager.isEnabledMicDetection() == testFlag);

        // プリファレンスから削除して終了
        manager.removeMicDetection();
    }

    /**
     * Follows the same pattern as the mic-detection test for the network-connection-status key:
     * default true after removal, then false and true must each persist.
     */
    public static void testPreferenceNetworkConnectionStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeNetworkConnectionStatus();
        // The default is checked straight after removal, so a value left by an earlier run cannot
        // mask a wrong default.
        Assert.assertTrue(manager.isEnabledNetworkConnectionStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setNetworkConnectionStatus(testFlag);
        Assert.assertTrue(manager.isEnabledNetworkConnectionStatus() == testFlag);
        // プリファレンスの値を反転させ書き込みテスト
        testFlag = true;
        manager.setNetworkConnectionStatus(testFlag);
        Assert.assertTrue(manager.isEnabledNetworkConnectionStatus() == testFlag);

        // プリファレンスから削除して終了
        manager.removeNetworkConnectionStatus();
    }

    /**
     * Checks the packet size, kept as a decimal string. The default is "1280", and each of the
     * five values the test names must round-trip. Null, "500" and the non-numeric "ABC" must be
     * rejected. The accepted values are written in ascending order, so each read also shows the
     * previous write was replaced.
     */
    public static void testPreferencePacketSize(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removePacketSize();
        // The default equals the largest of the five accepted sizes.
        Assert.assertTrue(manager.getPacketSize().equals("1280"));
        // プリファレンスに値を設定し取得した値を確認
        manager.setPacketSize("780");
        Assert.assertTrue(manager.getPacketSize().equals("780"));
        manager.setPacketSize("900");
        Assert.assertTrue(manager.getPacketSize().equals("900"));
        manager.setPacketSize("1020");
        Assert.assertTrue(manager.getPacketSize().equals("1020"));
        manager.setPacketSize("1140");
        Assert.assertTrue(manager.getPacketSize().equals("1140"));
        manager.setPacketSize("1280");
        // Writing "1280" last leaves the stored value equal to the default, so a getter that
        // ignored storage would pass this one check; the earlier sizes are what prove the value is
        // read back from storage.
        Assert.assertTrue(manager.getPacketSize().equals("1280"));

        // 異常系テスト(null)
        try {
            manager.setPacketSize(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(780,900,1020,1140,1280以外の値)
        try {
            // 500 is below the smallest accepted size, so it shows values outside the named set
            // are refused.
            manager.setPacketSize("500");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（文字列）
        try {
            // Because NumberFormatException is a subclass of IllegalArgumentException, a setter
            // that lets Integer.parseInt fail on "ABC" would satisfy this catch just as an
            // explicit check would.
            manager.setPacketSize("ABC");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // プリファレンスから削除して終了
        manager.removePacketSize();
    }

    /**
     * Tests six port strings together with a user-RTP-port flag that picks between defaults and
     * stored values. getRTPPort() must give the stored ports only while the flag is false, and the
     * defaults while it is true or absent. getRTPPort(true) must give defaults. getRTPPort(false)
     * must give stored ports, falling back to defaults when nothing is stored. The second half
     * sends null, 0, 65536, non-numeric text and -1 through each field and expects every one to be
     * rejected.
     */
    public static void testPreferenceRTPPort(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスの削除
        manager.removeRTPPort();
        // Both keys are removed so that ports or a flag left by an earlier run cannot change the
        // default checks that follow.
        manager.removeUserRTPPortFlag();

        // 初期値を確認（引数なし）
        HdvcmPreferenceManager.HdvcmRTPPortInfo testInfo = manager.getRTPPort();
        // The defaults are six consecutive ports from 50000. Audio RTP and RTCP take 50000 and
        // 50001, video 50002 and 50003, sub-video 50004 and 50005, so each RTP port is even and
        // its RTCP partner is the next number.
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));
        // 初期値を確認（引数false）
        testInfo = manager.getRTPPort(false);
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));
        // 初期値を確認（引数true）
        testInfo = manager.getRTPPort(true);
        // The default-selecting form gives the same numbers; the three getter forms only diverge
        // once ports are stored.
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));

        // プリファレンスに値を設定
        HdvcmPreferenceManager.HdvcmRTPPortInfo setInfo = testInfo;
        setInfo.audioRTPPort = "10000";
        setInfo.audioRTCPPort = "10001";
        setInfo.videoRTPPort = "10002";
        setInfo.videoRTCPPort = "10003";
        setInfo.subVideoRTPPort = "10004";
        setInfo.subVideoRTCPPort = "10005";
        // The values 10000 to 10005 keep the default layout: an even RTP port followed by its RTCP
        // port for each of the three streams.
        manager.setRTPPort(setInfo);

        // Storing ports does not touch the flag, which is still absent here, and an absent flag
        // selects the defaults.
        testInfo = manager.getRTPPort(); // まだ初期値
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));

        // プリファレンスのユーザーRTPポートフラグを変更
        manager.setUserRTPPortFlag(false);

        // The expectations are read from setInfo rather than written as literals, so changing the
        // stored values above keeps these checks in step.
        testInfo = manager.getRTPPort(); // 設定値に変わっているはず
        Assert.assertTrue(testInfo.audioRTPPort.equals(setInfo.audioRTPPort));
        Assert.assertTrue(testInfo.audioRTCPPort.equals(setInfo.audioRTCPPort));
        Assert.assertTrue(testInfo.videoRTPPort.equals(setInfo.videoRTPPort));
        Assert.assertTrue(testInfo.videoRTCPPort.equals(setInfo.videoRTCPPort));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals(setInfo.subVideoRTPPort));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals(setInfo.subVideoRTCPPort));

        // Turning the flag back on switches the no-argument getter to defaults again. The stored
        // ports are not erased, as the explicit false read below shows.
        manager.setUserRTPPortFlag(true);

        testInfo = manager.getRTPPort();
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));

        // With the flag true, the flag-following getter above and the explicit true form agree on
        // the defaults.
        testInfo = manager.getRTPPort(true);
        Assert.assertTrue(testInfo.audioRTPPort.equals("50000"));
        Assert.assertTrue(testInfo.audioRTCPPort.equals("50001"));
        Assert.assertTrue(testInfo.videoRTPPort.equals("50002"));
        Assert.assertTrue(testInfo.videoRTCPPort.equals("50003"));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals("50004"));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals("50005"));

        // The explicit false form ignores the flag and returns the stored 10000-based ports even
        // though the flag is now true.
        testInfo = manager.getRTPPort(false);
        Assert.assertTrue(testInfo.audioRTPPort.equals(setInfo.audioRTPPort));
        Assert.assertTrue(testInfo.audioRTCPPort.equals(setInfo.audioRTCPPort));
        Assert.assertTrue(testInfo.videoRTPPort.equals(setInfo.videoRTPPort));
        Assert.assertTrue(testInfo.videoRTCPPort.equals(setInfo.videoRTCPPort));
        Assert.assertTrue(testInfo.subVideoRTPPort.equals(setInfo.subVideoRTPPort));
        Assert.assertTrue(testInfo.subVideoRTCPPort.equals(setInfo.subVideoRTCPPort));

        // 以下異常テスト
        // RTPPortInfoクラスにnullのデータをセットしようと試みる
        try {
            // A null info object must itself be rejected; a NullPointerException from reading its
            // fields would not match this catch and would fail the test.
            manager.setRTPPort(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのaudioRTPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = null;
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            // Each of the six null blocks sets exactly one field to null and the other five to
            // valid values, so a rejection can only come from that field. Because setInfo is
            // reused, every block rewrites all six fields instead of relying on the previous
            // block's values.
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのaudioRTCPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = null;
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのvideoRTPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = null;
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            // Video ports get the same per-field null check as the audio pair, so each of the
            // three streams is covered on its own.
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのvideoRTCPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = null;
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのsubVideoRTPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = null;
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // setInfoのsubVideoRTCPPortにnullのデータをセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "5003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = null;
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常値をセットしようと試みる
        try {
            // Zero is rejected for every field. This group and the next two probe the edges of the
            // 16-bit port range, with 0 and 65536 just outside it and -1 below it, one field at a
            // time with the rest at valid values.
            setInfo.audioRTPPort = "0";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "0";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "0";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            // The video RTP field is now the only one outside the range, so a rejection here
            // cannot come from the audio fields already tested.
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "0";
            setInfo.subVideoRTPPort = "5004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "0";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "0";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 最大値を超える値をセットしようと試みる
        try {
            // 65536 is one more than 65535, the largest value a 16-bit port number can hold, so it
            // is the first value above the valid range.
            setInfo.audioRTPPort = "65536";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "65536";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "65536";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            // The same upper-edge value is moved to the video RTP field, keeping the other five in
            // range.
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "65536";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "65536";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "65536";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常値（文字列）を設定できないか確認
        // 異常値をセットしようと試みる
        try {
            // Non-numeric text must fail for every field. As with the packet size, a
            // NumberFormatException from parsing would match this catch, since it extends
            // IllegalArgumentException.
            setInfo.audioRTPPort = "ABCDE";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "ABCDE";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "ABCDE";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "ABCDE";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "ABCDE";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "5004";
            setInfo.subVideoRTCPPort = "ABCDE";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 最小値を下回る値をセットしようと試みる
        try {
            // Negative input is covered separately from zero: "-1" parses without error, so only a
            // range check can reject it.
            setInfo.audioRTPPort = "-1";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "-1";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "-1";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "-1";
            setInfo.subVideoRTPPort = "50004";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "-1";
            setInfo.subVideoRTCPPort = "50005";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常値をセットしようと試みる
        try {
            setInfo.audioRTPPort = "50000";
            setInfo.audioRTCPPort = "50001";
            setInfo.videoRTPPort = "50002";
            setInfo.videoRTCPPort = "50003";
            setInfo.subVideoRTPPort = "5004";
            setInfo.subVideoRTCPPort = "-1";
            manager.setRTPPort(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // プリファレンスの削除
        manager.removeUserRTPPortFlag();
        // The flag is removed before the ports. After both removals every getter form returns the
        // 50000-based defaults again, which is the state the next run's default checks expect.
        manager.removeRTPPort();
    }

    /**
     * Checks the SIP receive port, which pairs a stored value with its own user flag in the same
     * way as the RTP ports. The default is "5060". A stored "6060" appears from the no-argument
     * getter only once the flag is set false, while the true form gives the default and the false
     * form gives the stored value. Null, empty, "0" and "68000" must be rejected.
     */
    public static void testPreferenceSipRcvPortNumber(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeSipRcvPortNumber();
        // Both the port and the flag are removed, so the first read reflects the defaults of both.
        manager.removeUserSipRcvPortNumber();
        Assert.assertTrue(manager.getSipRcvPortNumber().equals("5060"));
        // プリファレンスに値を設定し取得した値を確認
        manager.setSipRcvPortNumber("6060");
        // Still the default: the flag is absent, and an absent flag selects the default just as
        // for the RTP ports.
        Assert.assertTrue(manager.getSipRcvPortNumber().equals("5060"));
        manager.setUserSipRcvPortNumber(false);
        // With the flag false, the no-argument getter switches to the stored port.
        Assert.assertTrue(manager.getSipRcvPortNumber().equals("6060"));
        // The two explicit forms bypass the flag, returning the default and the stored value
        // respectively.
        Assert.assertTrue(manager.getSipRcvPortNumber(true).equals("5060"));
        Assert.assertTrue(manager.getSipRcvPortNumber(false).equals("6060"));

        // 異常系テスト(null)
        try {
            manager.setSipRcvPortNumber(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(ブランク)
        try {
            // An empty string is rejected separately from null, so the setter must look at the
            // content and not only at whether a reference was passed.
            manager.setSipRcvPortNumber("");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（1～65535以外の値）
        try {
            // Zero is just below the accepted range of 1 to 65535 named in the comment above.
            manager.setSipRcvPortNumber("0");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（1～65535以外の値）
        try {
            // 68000 lies above the 16-bit maximum of 65535.
            manager.setSipRcvPortNumber("68000");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // プリファレンスから削除して終了
        manager.removeUserSipRcvPortNumber();
        // Removing both keys returns the getter to "5060" for whatever runs next.
        manager.removeSipRcvPortNumber();
    }

    /**
     * Checks the outgoing SIP transport protocol: "UDP" after removal, "TCP" accepted and read
     * back, and null and "FTP" rejected. Unlike the incoming-protocol setting tested later, plain
     * "TCP" is valid here.
     */
    public static void testPreferenceSipTransportProtocol(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeSipTransportProtocol();
        Assert.assertTrue(manager.getSipTransportProtocol().equals("UDP"));
        // プリファレンスに値を設定し取得した値を確認
        manager.setSipTransportProtocol("TCP");
        Assert.assertTrue(manager.getSipTransportProtocol().equals("TCP"));

        // 異常系テスト(null)
        try {
            manager.setSipTransportProtocol(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（UDP,TCP以外の値）
        try {
            manager.setSipTransportProtocol("FTP");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // プリファレンスから削除して終了
        manager.removeSipTransportProtocol();
    }

    /**
     * Checks an enable flag and a structure with an outside address, an outside SIP port, a nested
     * six-port RTP set and a BFCP port. All fields default to empty strings and the flag to false.
     * Each field must reject null. The address, SIP port and four audio and video ports also
     * accept an empty string, meaning unset. Non-empty ports must reject 0 and 68000, and the
     * address must be four dot-separated parts, each at most 255, without a port suffix.
     */
    public static void testPreferenceStaticNATInfo(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeStaticNATInfo();
        // Removing the NAT info must also clear the flag, since the flag is read as false right
        // after.
        Assert.assertTrue(!manager.isEnabledStaticNATInfoFlag());
        // フラグのON/OFF確認
        manager.setStaticNATInfoFlag(true);
        Assert.assertTrue(manager.isEnabledStaticNATInfoFlag());
        manager.setStaticNATInfoFlag(false);
        Assert.assertTrue(!manager.isEnabledStaticNATInfoFlag());
        // 各構造体の初期値
        HdvcmPreferenceManager.HdvcmStaticNATInfo testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(testInfo.outsideIpAddress.equals(""));
        Assert.assertTrue(testInfo.outsideSipPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.audioRTPPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.audioRTCPPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.videoRTPPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.videoRTCPPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.subVideoRTPPort.equals(""));
        Assert.assertTrue(testInfo.outsideRTPPort.subVideoRTCPPort.equals(""));
        Assert.assertTrue(testInfo.outsidesubVideoBFCPPort.equals(""));

        // プリファレンスに正常値を設定し取得した値を確認
        HdvcmPreferenceManager.HdvcmStaticNATInfo setInfo = testInfo;
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        // The ports cover both edges of the range, 65535 and 1, and the BFCP port has leading
        // zeros. The read-back must equal the written text, so the value is kept as written and
        // "00001" is not turned into "1".
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        manager.setStaticNATInfo(setInfo);

        testInfo = manager.getStaticNATInfo();
        // Comparisons run from setInfo to testInfo. A null field in the read result would make
        // equals return false and fail the assertion rather than throw.
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(直書き値のnull)
        try {
            // A null structure must be rejected outright, before any field check.
            manager.setStaticNATInfo(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、outsideIpAddress)
        setInfo.outsideIpAddress = null;
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Every field but the address holds a value already accepted in the first round trip,
            // so a rejection here can only come from the null address. The blocks that follow use
            // the same layout for each remaining field.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、outsideSipPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = null;
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Only the outside SIP port is null in this block; the address is back to the value
            // accepted earlier.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、audioRTPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = null;
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // A null inside the nested RTP set must be rejected as well, so checking that
            // outsideRTPPort itself is present is not enough to pass.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、audioRTCPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = null;
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、videoRTPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = null;
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、videoRTCPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = null;
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、subVideoRTPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = null;
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // The sub-video ports get the same null check as the audio and video ports of the
            // nested set.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、subVideoRTCPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = null;
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(setInfoのnull、outsidesubVideoBFCPPort)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = null;
        try {
            // The BFCP port is the last field checked for null; setInfo keeps it null until the
            // next block rewrites it.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(OutsideIpAddress、ブランク)
        setInfo.outsideIpAddress = "";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // An empty address is accepted and must read back as empty, so blank means no outside
        // address while null is an error.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(OutsideIpAddressのIPアドレス)

        // ドット不足
        setInfo.outsideIpAddress = "192168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // This address has only two dots, so it splits into three parts, and its first part is
            // a six-digit number far above 255; either a part count or a range check rejects it.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 0～255以外
        setInfo.outsideIpAddress = "300.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // 300 is above 255, the largest value one dotted part can hold. The next cases move
            // the same value through the other three positions.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 始めのドット
        setInfo.outsideIpAddress = ".168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // A leading dot leaves the first part empty, which must be rejected even though the
            // other three parts are in range.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 2つ目が0～255以外
        setInfo.outsideIpAddress = "192.300.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Only the second part is out of range here, so the check has to look at every part,
            // not just the first.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 3つ目が0～255以外
        setInfo.outsideIpAddress = "192.168.300.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // The third part is the only one out of range in this case.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 4つ目が0～255以外
        setInfo.outsideIpAddress = "192.168.111.300";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // The last part is out of range; with the earlier cases this covers all four
            // positions.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 2つ連続ドット
        setInfo.outsideIpAddress = "192..168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Splitting on dots gives five parts, one of them empty: 192, empty, 168, 111 and 11.
            // Either the empty part or the count of five must cause the rejection.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // ポート番号付き
        setInfo.outsideIpAddress = "192.168.111.11:5000";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // A colon and port after the fourth part make that part "11:5000", which is not a
            // number, so an address with a port suffix is rejected.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(Sipポート、ブランク)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // A blank outside SIP port is accepted and read back blank, the same unset meaning as for
        // the address.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(Sipポート、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "0";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Zero is rejected for the SIP port even though blank is accepted, so blank and zero
            // are not treated alike.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(Sipポート、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "68000";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // 68000 is above 65535 and must be rejected.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(audioRTPPort、ブランク)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // From here the same three cases, blank accepted and 0 or 68000 rejected, are repeated for
        // each audio and video port of the nested set.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(audioRTPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "0";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(audioRTPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "68000";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(audioRTCPPort、ブランク)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // Blank audio RTCP is stored and read back like the other blank cases, while the audio RTP
        // port has returned to a numeric value.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(audioRTCPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "0";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(audioRTCPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "68000";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(videoRTPPort、ブランク)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // Blank is accepted for the video RTP port as for the audio pair.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));

        // 異常系テスト(videoRTPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "0";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(videoRTPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "68000";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 正常系テスト(videoRTCPPort、ブランク)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        // The four audio and video ports all accept blank. The sub-video ports and the BFCP port
        // are only run through 0 and 68000 below.
        manager.setStaticNATInfo(setInfo);
        testInfo = manager.getStaticNATInfo();
        Assert.assertTrue(setInfo.outsideIpAddress.equals(testInfo.outsideIpAddress));
        Assert.assertTrue(setInfo.outsideSipPort.equals(testInfo.outsideSipPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTPPort.equals(testInfo.outsideRTPPort.audioRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.audioRTCPPort.equals(testInfo.outsideRTPPort.audioRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTPPort.equals(testInfo.outsideRTPPort.videoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.videoRTCPPort.equals(testInfo.outsideRTPPort.videoRTCPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTPPort.equals(testInfo.outsideRTPPort.subVideoRTPPort));
        Assert.assertTrue(setInfo.outsideRTPPort.subVideoRTCPPort.equals(testInfo.outsideRTPPort.subVideoRTCPPort));
        Assert.assertTrue(setInfo.outsidesubVideoBFCPPort.equals(testInfo.outsidesubVideoBFCPPort));


        // 異常系テスト(videoRTCPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "0";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(videoRTCPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "68000";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(subVideoRTPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "0";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // Zero is rejected for the sub-video RTP port; no blank case is run for this field.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(subVideoRTPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "68000";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(subVideoRTCPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "0";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            // The sub-video RTCP port was 1 in the accepted round trips, so 0 here sits just below
            // a value already shown to be valid.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(subVideoRTCPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "68000";
        setInfo.outsidesubVideoBFCPPort = "00001";
        try {
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(outsidesubVideoBFCPPort、0)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "0";
        try {
            // Zero is rejected here although "00001" was accepted earlier, so leading zeros alone
            // do not make a port invalid; only a value of zero does.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 異常系テスト(outsidesubVideoBFCPPort、68000)
        setInfo.outsideIpAddress = "192.168.111.11";
        setInfo.outsideSipPort = "1234";
        setInfo.outsideRTPPort.audioRTPPort = "2345";
        setInfo.outsideRTPPort.audioRTCPPort = "3456";
        setInfo.outsideRTPPort.videoRTPPort = "4567";
        setInfo.outsideRTPPort.videoRTCPPort = "5678";
        setInfo.outsideRTPPort.subVideoRTPPort = "65535";
        setInfo.outsideRTPPort.subVideoRTCPPort = "1";
        setInfo.outsidesubVideoBFCPPort = "68000";
        try {
            // 68000 closes the range checks. The structure is removed after this catch, so the
            // stored NAT values do not outlast the test.
            manager.setStaticNATInfo(setInfo);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // 終了
        manager.removeStaticNATInfo();
    }

    /**
     * StunServerInfoのテストに使用するデータを設定する。
     * @param setInfo StunServerInfo
     */
    private static void setDefaultStunServerInfo(HdvcmPreferenceManager.HdvcmStunServerInfo setInfo){
        // 値を適当に設定
        setInfo.stunServer1.address = "192.168.0.3";
        // Gives each of the three server slots a distinct address, an eight-character author
        // string and a pair of consecutive ports: 5000/5001, 6000/6001 and 7000/7001. Values from
        // one slot then cannot be mistaken for another's in a comparison.
        setInfo.stunServer1.author = "12345678";
        setInfo.stunServer1.port1 = 5000;
        setInfo.stunServer1.port2 = 5001;

        setInfo.stunServer2.address = "192.168.1.3";
        setInfo.stunServer2.author = "ABCDEF01";
        setInfo.stunServer2.port1 = 6000;
        setInfo.stunServer2.port2 = 6001;

        setInfo.stunServer3.address = "192.168.2.3";
        setInfo.stunServer3.author = "AA0000BB";
        setInfo.stunServer3.port1 = 7000;
        setInfo.stunServer3.port2 = 7001;
    }

    /**
     * Checks only the defaults of the three STUN server slots after removal: empty address and
     * author strings and ports of 0. No value is written, so no round trip is made.
     */
    public static void testPreferenceStunServerInfo(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeStunServerInfo();
        // 各構造体の初期値
        HdvcmPreferenceManager.HdvcmStunServerInfo testInfo = manager.getStunServerInfo();
        Assert.assertTrue(testInfo.stunServer1.address.equals(""));
        Assert.assertTrue(testInfo.stunServer1.author.equals(""));
        // The ports are ints here, unlike the string ports of the RTP and NAT settings, so the
        // unset value is 0 rather than an empty string.
        Assert.assertTrue(testInfo.stunServer1.port1 == 0);
        Assert.assertTrue(testInfo.stunServer1.port2 == 0);
        Assert.assertTrue(testInfo.stunServer2.address.equals(""));
        Assert.assertTrue(testInfo.stunServer2.author.equals(""));
        Assert.assertTrue(testInfo.stunServer2.port1 == 0);
        Assert.assertTrue(testInfo.stunServer2.port2 == 0);
        Assert.assertTrue(testInfo.stunServer3.address.equals(""));
        Assert.assertTrue(testInfo.stunServer3.author.equals(""));
        Assert.assertTrue(testInfo.stunServer3.port1 == 0);
        Assert.assertTrue(testInfo.stunServer3.port2 == 0);

        // プリファレンスから削除して終了
        manager.removeStunServerInfo();
    }

    /**
     * Round-trips the timestamp of the last config download as free text. It is empty after
     * removal, and a date-and-time string must come back unchanged.
     */
    public static void testPreferenceDownloadedDateOfConfigInfo(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeDownloadedDateOfConfigInfo();
        Assert.assertTrue(manager.getDownloadedDateOfConfigInfo().equals(""));
        // プリファレンスに値を設定し取得した値を確認
        manager.setDownloadedDateOfConfigInfo("2013/07/07 12:34:56");
        Assert.assertTrue(manager.getDownloadedDateOfConfigInfo().equals("2013/07/07 12:34:56"));

        // プリファレンスから削除して終了
        manager.removeDownloadedDateOfConfigInfo();
    }

    /**
     * Checks the echo canceller flag, whose absent value reads as false. The test flips whatever
     * it read twice, so with the asserted default it writes true and then false, checking the read
     * after each.
     */
    public static void testPreferenceEchoCanceller(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeEchoCanceller();
        // The flag is seeded from the read value. The assertion pins it to false, which fixes the
        // order of the two writes below.
        boolean testFlag = manager.isEnabledEchoCanceller();
        Assert.assertTrue(testFlag == false);
        // プリファレンスに値を設定し取得した値を確認
        testFlag = !testFlag;
        manager.setEchoCanceller(testFlag);
        Assert.assertTrue(manager.isEnabledEchoCanceller() == testFlag);
        // 2回目の設定
        testFlag = !testFlag;
        manager.setEchoCanceller(testFlag);
        Assert.assertTrue(manager.isEnabledEchoCanceller() == testFlag);

        // プリファレンスから削除して終了
        manager.removeEchoCanceller();
    }

	/**
	 * Unlike the remove-and-check tests, this one saves the current value and writes it back in
	 * finally, so the stored bandwidth survives a failed assertion. The setter takes decimal text
	 * and the getter returns an int: Integer.toString(12345) gives "12345", which must read back
	 * as 12345. Null, "0" and "100000" must be rejected.
	 */
	public static void testPreferenceMaxBandWidth(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		int test = manager.getMaxBandwidth();

		// The finally block runs whether the checks pass or throw AssertionError; the saved int is
		// turned back into text with Integer.toString for the string setter.
		try {
			final int expected = 12345;
			manager.setMaxBandwidth(Integer.toString(expected));
			Assert.assertTrue(manager.getMaxBandwidth() == expected);

			// 異常系テスト(null)
			try {
				manager.setMaxBandwidth(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（範囲外の値）
			try {
				// Zero lies below the accepted range and 100000 above it, with 12345 inside.
				manager.setMaxBandwidth("0");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（範囲外の値）
			try {
				manager.setMaxBandwidth("100000");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			manager.setMaxBandwidth(Integer.toString(test));
		}
	}


    /**
     * Saves the online layout, writes "1", "2" and "3" and reads each back, expects null and "5"
     * to be rejected, and finally restores the saved string. The restore goes through the same
     * validating setter, so the value read at the start must be one the setter accepts for the
     * finally block to complete.
     */
    public static void testPreferenceLayoutOnline(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        String test = manager.getLayoutOnline();

        try {
            // プリファレンスに値を設定し取得した値を確認
            manager.setLayoutOnline("1");
            Assert.assertTrue(manager.getLayoutOnline().equals("1"));
            manager.setLayoutOnline("2");
            Assert.assertTrue(manager.getLayoutOnline().equals("2"));
            manager.setLayoutOnline("3");
            Assert.assertTrue(manager.getLayoutOnline().equals("3"));

            // 異常系テスト(null)
            try {
                manager.setLayoutOnline(null);
                Assert.assertTrue(false);
            }
            catch (IllegalArgumentException e) {
                // 例外発生しテスト成功
            }
            // 異常系テスト（1,2,3以外の値）
            try {
                // "5" is outside the three accepted values named in the comment above.
                manager.setLayoutOnline("5");
                Assert.assertTrue(false);
            }
            catch (IllegalArgumentException e) {
                // 例外発生しテスト成功
            }
        }
        // 後始末
        finally{
            // 設定値を元に戻す
            manager.setLayoutOnline(test);
            // If this assertion fails while an AssertionError from the try block is propagating,
            // the new error replaces the earlier one, so the log shows the restore failure.
            Assert.assertTrue(manager.getLayoutOnline().equals(test));
        }
    }

    /**
     * Runs the same save, write, reject and restore sequence as the online layout test, applied to
     * the offline layout key.
     */
    public static void testPreferenceLayoutOffline(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        String test = manager.getLayoutOffline();
        // プリファレンスに値を設定し取得した値を確認
        try {
            manager.setLayoutOffline("1");
            Assert.assertTrue(manager.getLayoutOffline().equals("1"));
            manager.setLayoutOffline("2");
            Assert.assertTrue(manager.getLayoutOffline().equals("2"));
            manager.setLayoutOffline("3");
            Assert.assertTrue(manager.getLayoutOffline().equals("3"));

            // 異常系テスト(null)
            try {
                manager.setLayoutOffline(null);
                Assert.assertTrue(false);
            }
            catch (IllegalArgumentException e) {
                // 例外発生しテスト成功
            }
            // 異常系テスト（1,2,3以外の値）
            try {
                manager.setLayoutOffline("5");
                Assert.assertTrue(false);
            }
            catch (IllegalArgumentException e) {
                // 例外発生しテスト成功
            }
        }
        // 後始末
        finally{
            // 設定値を元に戻す
            manager.setLayoutOffline(test);
            // As in the online test, an error thrown here takes the place of any error already
            // leaving the try block.
            Assert.assertTrue(manager.getLayoutOffline().equals(test));
        }
    }

	/**
	 * Saves both the encryption flag and the key, flips the flag, writes a key, then removes it
	 * and expects a null read. Null and a 70,000-character key must be rejected. The finally block
	 * restores the flag and either writes the saved key back or removes the key when none was
	 * stored.
	 */
	public static void testPreferenceEncryptionKey(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		boolean org_encryption = manager.isEncryption();
		String org_encryptionKey = manager.getEncryptionKey();
		
		try {
			// 暗号化設定を反転
			boolean encryption = !org_encryption;
			// Inverting the saved flag makes the write change the stored value, so the read-back
			// cannot pass merely because the old value happened to match.
			manager.setEncryption(encryption);
			Assert.assertTrue(manager.isEncryption() == encryption);

			String expected = "ABCDEFG1234567890";
			manager.setEncryptionKey(expected);
			Assert.assertTrue(manager.getEncryptionKey().equals(expected));

			// 暗号化キーを削除
			manager.removeEncryptionKey();
			// After removal this getter returns null, not the empty string the EULA-version and
			// download-date getters give for absent keys; that is why the restore below branches
			// on null.
			Assert.assertTrue(manager.getEncryptionKey() == null);

			// 異常系テスト(null)
			try {
				manager.setEncryptionKey(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（長すぎる文字列）
			try {
				// The loop appends the 10-character chunk 7000 times, giving 70,000 characters.
				// The builder's initial capacity matches, so it never regrows. The test only shows
				// that this length is over the limit.
				StringBuilder long_key = new StringBuilder(70000);
				for (int i = 0; i < 7000; i++) {
					long_key.append("1234567890");
				}
				manager.setEncryptionKey(long_key.toString());
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			manager.setEncryption(org_encryption);
			// The ternary yields the same boolean as the comparison, so this asserts that the
			// original flag came back.
			Assert.assertTrue(manager.isEncryption() == org_encryption ? true : false);
			// A saved null key cannot go through the setter, which rejects null, so the key is
			// removed instead to return to the absent state.
			if (org_encryptionKey != null) {
				manager.setEncryptionKey(org_encryptionKey);
				Assert.assertTrue(manager.getEncryptionKey().equals(org_encryptionKey));
			}
			else {
				manager.removeEncryptionKey();
			}
		}
	}

	/**
	 * Checks the terminal ID. A seven-digit string is accepted and read back, while empty text,
	 * six digits, nine digits and six digits followed by a letter are rejected. The saved value is
	 * restored in finally only when it is non-null and non-empty, since the setter rejects both;
	 * otherwise the key is removed.
	 */
	public static void testPreferenceTerminalID(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		String org = manager.getTerminalId();
		try {
			final String expected = "1234567";
			manager.setTerminalId(expected);
			Assert.assertTrue(manager.getTerminalId().equals(expected));

			// 異常系テスト(null)
			try {
				manager.setTerminalId(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（文字列）
			try {
				manager.setTerminalId("");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				// Six digits is one short of the accepted seven, so the length must be checked.
				manager.setTerminalId("123456");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				// Nine digits is two more than the accepted seven, so the check has an upper bound
				// as well as a lower one.
				manager.setTerminalId("123456789");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				// Seven characters but a letter in the last place, so the characters must be
				// checked as well as the length.
				manager.setTerminalId("123456A");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			if (org != null && !org.isEmpty()) {
				manager.setTerminalId(org);
				Assert.assertTrue(manager.getTerminalId().equals(org));

			}
			else {
				manager.removeTerminalId();
			}
		}
	}

	/**
	 * Checks the registration key. Sixteen digits are accepted, while "0", fifteen digits, twenty
	 * digits and fifteen digits followed by a letter are rejected. The saved value is restored in
	 * finally, or the key removed when it was null or empty.
	 */
	public static void testPreferenceRegistrationKey(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		String org = manager.getRegistrationKey();
		try {
			final String expected = "0000111122223333";
			manager.setRegistrationKey(expected);
			Assert.assertTrue(manager.getRegistrationKey().equals(expected));

			// 異常系テスト(null)
			try {
				manager.setRegistrationKey(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（文字列）
			try {
				manager.setRegistrationKey("0");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setRegistrationKey("123456789012345");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setRegistrationKey("12345678901234567890");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				// Sixteen characters with a trailing letter, so a length check alone is not
				// enough.
				manager.setRegistrationKey("123456789012345Z");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			if (org != null && !org.isEmpty()) {
				manager.setRegistrationKey(org);
				Assert.assertTrue(manager.getRegistrationKey().equals(org));

			}
			else {
				manager.removeRegistrationKey();
			}
		}
	}

	/**
	 * Applies the registration-key rules to the activation key number. Sixteen digits are
	 * accepted; empty text, fifteen or twenty digits and a trailing letter are rejected. Finally
	 * has the same restore-or-remove step.
	 */
	public static void testPreferenceActivationKeyNo(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		String org = manager.getActivationKeyNo();
		try {
			final String expected = "1111222233334444";
			manager.setActivationKeyNo(expected);
			Assert.assertTrue(manager.getActivationKeyNo().equals(expected));

			// 異常系テスト(null)
			try {
				manager.setActivationKeyNo(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（文字列）
			try {
				manager.setActivationKeyNo("");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setActivationKeyNo("123456789012345");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setActivationKeyNo("12345678901234567890");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setActivationKeyNo("123456789012345Z");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			if (org != null && !org.isEmpty()) {
				manager.setActivationKeyNo(org);
				Assert.assertTrue(manager.getActivationKeyNo().equals(org));

			}
			else {
				manager.removeActivationKeyNo();
			}
		}
	}

	/**
	 * Checks the registration ID. Eight digits are accepted; empty text, seven digits, ten digits
	 * and seven digits followed by a letter are rejected. The saved value is then restored, or the
	 * key removed.
	 */
	public static void testPreferenceRegistrationId(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		//元の値を保存
		String org = manager.getRegistrationId();
		try {
			final String expected = "87654321";
			manager.setRegistrationId(expected);
			Assert.assertTrue(manager.getRegistrationId().equals(expected));

			// 異常系テスト(null)
			try {
				manager.setRegistrationId(null);
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			// 異常系テスト（文字列）
			try {
				manager.setRegistrationId("");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setRegistrationId("1234567");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setRegistrationId("1234567890");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
			try {
				manager.setRegistrationId("1234567Z");
				Assert.assertTrue(false);
			}
			catch (IllegalArgumentException e) {
				// 例外発生しテスト成功
			}
		}
		finally {
			// 設定値を元に戻す
			if (org != null && !org.isEmpty()) {
				manager.setRegistrationId(org);
				Assert.assertTrue(manager.getRegistrationId().equals(org));

			}
			else {
				manager.removeRegistrationId();
			}
		}
	}

    /**
     * Checks a flag whose absent value is false; writing true twice shows a repeated identical
     * write keeps the value.
     */
    public static void testPreferenceHD720pCommunication(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeHD720pCommunication();
        Assert.assertTrue(manager.isEnabledHD720pCommunication() == false);
        // プリファレンスに値を設定し取得した値を確認
        manager.setHD720pCommunication(true);
        Assert.assertTrue(manager.isEnabledHD720pCommunication() == true);
        // 2回目の設定
        manager.setHD720pCommunication(true);
        Assert.assertTrue(manager.isEnabledHD720pCommunication() == true);

        // プリファレンスから削除して終了
        manager.removeHD720pCommunication();
    }

    /**
     * Follows the default-false, write-true-twice pattern of the HD 720p test for the outgoing NAT
     * traversal flag.
     */
    public static void testPreferenceOutgoingNATtraversal(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeOutgoingNATTraversal();
        Assert.assertTrue(manager.isEnabledOutgoingNATTraversal() == false);
        // プリファレンスに値を設定し取得した値を確認
        manager.setOutgoingNATTraversal(true);
        Assert.assertTrue(manager.isEnabledOutgoingNATTraversal() == true);
        // 2回目の設定
        manager.setOutgoingNATTraversal(true);
        Assert.assertTrue(manager.isEnabledOutgoingNATTraversal() == true);

        // プリファレンスから削除して終了
        manager.removeOutgoingNATTraversal();
    }

    /**
     * Default true after removal; false then true must each persist, as in the mic-detection test.
     */
    public static void testPreferenceEncryptionStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeEncryptionStatus();
        Assert.assertTrue(manager.isEnabledEncryptionStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setEncryptionStatus(testFlag);
        Assert.assertTrue(manager.isEnabledEncryptionStatus() == testFlag);
        // プリファレンスの値を反転させ書き込みテスト
        testFlag = true;
        manager.setEncryptionStatus(testFlag);
        Assert.assertTrue(manager.isEnabledEncryptionStatus() == testFlag);

        // プリファレンスから削除して終了
        manager.removeEncryptionStatus();
    }

    /**
     * Applies the same default-true pattern to the camera status flag.
     */
    public static void testPreferenceCameraStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除し初期値を確認
        manager.removeCameraStatus();
        Assert.assertTrue(manager.isEnabledCameraStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setCameraStatus(testFlag);
        Assert.assertTrue(manager.isEnabledCameraStatus() == testFlag);
        // プリファレンスの値を反転させ書き込みテスト
        testFlag = true;
        manager.setCameraStatus(testFlag);
        Assert.assertTrue(manager.isEnabledCameraStatus() == testFlag);

        // プリファレンスから削除して終了
        manager.removeCameraStatus();
    }

	/**
	 * Checks the answer mode type, which the test expects to be stored per connection mode. In IP
	 * mode ("2") the absent value is "1", "2" and "1" round-trip, and removal restores "1". Null,
	 * empty, "0", "3" and the zero-padded "01" and "02" are rejected. A "2" written in NAT mode
	 * ("1") reads as "1" once IP mode is selected again, so that write did not reach the IP-mode
	 * value.
	 */
	public static void testPreferenceAnserModeType(Context context) {
		HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

		// プリファレンスから削除
		manager.removeAnserModeType();
		// IPモードに設定し初期値を確認
		manager.setConnectionMode("2");
		// The mode is set before the first read because the result depends on which mode is
		// current; this read sees the IP-mode default.
		Assert.assertTrue(manager.getAnserModeType().equals("1"));

		// プリファレンスに値を設定し取得した値を確認
		manager.setAnserModeType("2");
		Assert.assertTrue("2".equals(manager.getAnserModeType()));
		manager.setAnserModeType("1");
		Assert.assertTrue("1".equals(manager.getAnserModeType()));

		// プリファレンスから削除
		manager.removeAnserModeType();
		Assert.assertTrue(manager.getAnserModeType().equals("1"));

		// 異常系テスト(null)
		try {
			manager.setAnserModeType(null);
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}
		// 異常系テスト（1,2以外の値）
		try {
			manager.setAnserModeType("");
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}
		try {
			manager.setAnserModeType("0");
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}
		try {
			manager.setAnserModeType("3");
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}
		// 異常系テスト（ゼロ詰め）
		try {
			// Zero-padded forms are rejected even though their numeric value is 1 or 2, so only
			// the exact texts "1" and "2" pass.
			manager.setAnserModeType("01");
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}
		try {
			manager.setAnserModeType("02");
			Assert.assertTrue(false);
		}
		catch (IllegalArgumentException e) {
			// 例外発生しテスト成功
		}

		// NATトラバーサルモードに設定
		manager.setConnectionMode("1");
		manager.setAnserModeType("2");
		Assert.assertTrue("2".equals(manager.getAnserModeType()));

		// IPモードに戻して確認
		manager.setConnectionMode("2");
		// The IP-mode value was removed earlier, so it still reads its default "1" despite the
		// NAT-mode write.
		Assert.assertTrue(manager.getAnserModeType().equals("1"));
		manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
		// The removal runs with NAT mode selected and clears the NAT-mode "2". The final read
		// shows "1" there too, and the mode is left at "1".
		manager.removeAnserModeType();
		Assert.assertTrue(manager.getAnserModeType().equals("1"));
	}

    /**
     * Applies the per-mode pattern to a boolean whose absent value is true. False written in NAT
     * mode is not seen after switching back to IP mode, which still reads true.
     */
    public static void testPreferenceDualstreamUsed(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeDualstreamUsed();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDualstreamUsed() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setDualstreamUsed(testFlag);
        Assert.assertFalse(manager.isEnabledDualstreamUsed());
        // プリファレンスから削除して初期値を確認
        manager.removeDualstreamUsed();
        Assert.assertTrue(manager.isEnabledDualstreamUsed());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setDualstreamUsed(testFlag);
        Assert.assertFalse(manager.isEnabledDualstreamUsed());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDualstreamUsed());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeDualstreamUsed();
        Assert.assertTrue(manager.isEnabledDualstreamUsed());
    }

    /**
     * Per-mode boolean whose absent value is false: true written in NAT mode reads back there, but
     * IP mode still reads false.
     */
    public static void testPreferenceDualDecodeSetting(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeDualDecodeSetting();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertFalse(manager.isEnabledDualDecodeSetting());
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = true;
        manager.setDualDecodeSetting(testFlag);
        Assert.assertTrue(manager.isEnabledDualDecodeSetting());
        // プリファレンスから削除して初期値を確認
        manager.removeDualDecodeSetting();
        Assert.assertFalse(manager.isEnabledDualDecodeSetting());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setDualDecodeSetting(testFlag);
        Assert.assertTrue(manager.isEnabledDualDecodeSetting());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertFalse(manager.isEnabledDualDecodeSetting());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeDualDecodeSetting();
        Assert.assertFalse(manager.isEnabledDualDecodeSetting());
    }

    /**
     * Per-mode boolean, absent value true, with the same NAT-then-IP check as the dual-stream
     * test.
     */
    public static void testPreferenceDualstreamIconStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeDualstreamIconStatus();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDualstreamIconStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setDualstreamIconStatus(testFlag);
        Assert.assertFalse(manager.isEnabledDualstreamIconStatus());
        // プリファレンスから削除して初期値を確認
        manager.removeDualstreamIconStatus();
        Assert.assertTrue(manager.isEnabledDualstreamIconStatus());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setDualstreamIconStatus(testFlag);
        Assert.assertFalse(manager.isEnabledDualstreamIconStatus());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDualstreamIconStatus());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeDualstreamIconStatus();
        Assert.assertTrue(manager.isEnabledDualstreamIconStatus());
    }

    /**
     * Per-mode boolean, absent value true. Here the mode is switched to IP before the first
     * removal, whereas the dual-stream tests before it remove first and switch afterwards.
     */
    public static void testPreferenceBfcpEnableFlag(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // IPモードに設定
        manager.setConnectionMode("2");
        // プリファレンスから削除し初期値を確認
        manager.removeBfcpEnableFlag();
        Assert.assertTrue(manager.isEnabledBfcpEnableFlag() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setBfcpEnableFlag(testFlag);
        Assert.assertFalse(manager.isEnabledBfcpEnableFlag());
        // プリファレンスから削除して初期値を確認
        manager.removeBfcpEnableFlag();
        Assert.assertTrue(manager.isEnabledBfcpEnableFlag());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setBfcpEnableFlag(testFlag);
        Assert.assertFalse(manager.isEnabledBfcpEnableFlag());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledBfcpEnableFlag());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeBfcpEnableFlag();
        Assert.assertTrue(manager.isEnabledBfcpEnableFlag());
    }

    /**
     * Checks the BFCP port, stored per mode. The default is "5800", "65535" round-trips, and null,
     * empty, "0", "65536" and "1bcdE" are rejected. The BFCP enable flag is set false before each
     * read of the written port, and a port written in NAT mode is not seen from IP mode.
     */
    public static void testPreferenceBfcpPortNumber(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeBfcpPortNumber();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.getBfcpPortNumber().equals("5800"));
        // プリファレンスに値を設定し取得した値を確認
        manager.setBfcpPortNumber("65535");
        manager.setBfcpEnableFlag(false);
        Assert.assertTrue("65535".equals(manager.getBfcpPortNumber()));
        // プリファレンスから削除して初期値を確認
        manager.removeBfcpPortNumber();
        Assert.assertTrue(manager.getBfcpPortNumber().equals("5800"));

        // 異常系テスト(null)
        try {
            manager.setBfcpPortNumber(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(ブランク)
        try {
            manager.setBfcpPortNumber("");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（1～65535以外の値）
        try {
            manager.setBfcpPortNumber("0");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（1～65535以外の値）
        try {
            // 65536 is one past the 16-bit maximum, while 65535 was accepted above, so the upper
            // edge is tested exactly.
            manager.setBfcpPortNumber("65536");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（文字列）
        try {
            // Starts with a digit but has letters after it, so the whole text, not just a leading
            // number, must be numeric.
            manager.setBfcpPortNumber("1bcdE");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setBfcpPortNumber("65535");
        manager.setBfcpEnableFlag(false);
        Assert.assertTrue("65535".equals(manager.getBfcpPortNumber()));
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        // The IP-mode port was removed, so it reads "5800" despite the "65535" stored under NAT
        // mode.
        Assert.assertTrue(manager.getBfcpPortNumber().equals("5800"));
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeBfcpPortNumber();
        Assert.assertTrue(manager.getBfcpPortNumber().equals("5800"));
    }

    /**
     * Per-mode boolean, absent value true, with the same sequence as the dual-stream test.
     */
    public static void testPreferenceQosUsedStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeQosUsedStatus();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledQosUsedStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setQosUsedStatus(testFlag);
        Assert.assertFalse(manager.isEnabledQosUsedStatus());
        // プリファレンスから削除して初期値を確認
        manager.removeQosUsedStatus();
        Assert.assertTrue(manager.isEnabledQosUsedStatus());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setQosUsedStatus(testFlag);
        Assert.assertFalse(manager.isEnabledQosUsedStatus());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledQosUsedStatus());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeQosUsedStatus();
        Assert.assertTrue(manager.isEnabledQosUsedStatus());
    }

    /**
     * Applies the per-mode string rules of the answer mode type. The default is "1", only the
     * exact texts "1" and "2" are accepted, and a NAT-mode "2" is not visible from IP mode.
     */
    public static void testPreferenceVpnUseMethod(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeVpnUseMethod();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.getVpnUseMethod().equals("1"));

        // プリファレンスに値を設定し取得した値を確認
        manager.setVpnUseMethod("2");
        Assert.assertTrue("2".equals(manager.getVpnUseMethod()));
        manager.setVpnUseMethod("1");
        Assert.assertTrue("1".equals(manager.getVpnUseMethod()));

        // プリファレンスから削除して初期値を確認
        manager.removeVpnUseMethod();
        Assert.assertTrue(manager.getVpnUseMethod().equals("1"));

        // 異常系テスト(null)
        try {
            manager.setVpnUseMethod(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（1,2以外の値）
        try {
            manager.setVpnUseMethod("");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        try {
            manager.setVpnUseMethod("0");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        try {
            manager.setVpnUseMethod("3");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（ゼロ詰め）
        try {
            manager.setVpnUseMethod("01");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        try {
            manager.setVpnUseMethod("02");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setVpnUseMethod("2");
        Assert.assertTrue("2".equals(manager.getVpnUseMethod()));
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.getVpnUseMethod().equals("1"));
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeVpnUseMethod();
        Assert.assertTrue(manager.getVpnUseMethod().equals("1"));
    }

    /**
     * Boolean with absent value false that, unlike the per-mode flags above, is shared. True
     * written in NAT mode is still read as true after switching to IP mode. The final removal in
     * NAT mode brings the read back to false.
     */
    public static void testPreferenceAutoAcquisitionIP(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeAutoAcquisitionIP();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertFalse(manager.isEnabledAutoAcquisitionIP());
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = true;
        manager.setAutoAcquisitionIP(testFlag);
        Assert.assertTrue(manager.isEnabledAutoAcquisitionIP());
        // プリファレンスから削除して初期値を確認
        manager.removeAutoAcquisitionIP();
        Assert.assertFalse(manager.isEnabledAutoAcquisitionIP());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setAutoAcquisitionIP(testFlag);
        Assert.assertTrue(manager.isEnabledAutoAcquisitionIP());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        // True in IP mode after a NAT-mode write shows a single shared value.
        Assert.assertTrue(manager.isEnabledAutoAcquisitionIP());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeAutoAcquisitionIP();
        Assert.assertFalse(manager.isEnabledAutoAcquisitionIP());
    }

    /**
     * Checks the incoming SIP transport protocol, default "UDP". Only the exact texts "UDP" and
     * "UDP+TCP" are accepted; null, empty, plain "TCP", values with leading or trailing spaces and
     * "ccccc" are rejected. The value is shared between modes, since a NAT-mode write reads back
     * unchanged in IP mode.
     */
    public static void testPreferenceSipIncommingTransportProtocol(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeSipIncommingTransportProtocol();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.getSipIncommingTransportProtocol().equals("UDP"));

        // プリファレンスに値を設定し取得した値を確認
        manager.setSipIncommingTransportProtocol("UDP+TCP");
        Assert.assertTrue("UDP+TCP".equals(manager.getSipIncommingTransportProtocol()));
        manager.setSipIncommingTransportProtocol("UDP");
        Assert.assertTrue("UDP".equals(manager.getSipIncommingTransportProtocol()));

        // プリファレンスから削除して初期値を確認
        manager.removeSipIncommingTransportProtocol();
        Assert.assertTrue(manager.getSipIncommingTransportProtocol().equals("UDP"));

        // 異常系テスト(null)
        try {
            manager.setSipIncommingTransportProtocol(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（UDP,UDP+TCP以外の値）
        try {
            manager.setSipIncommingTransportProtocol("");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        try {
            // Plain "TCP" is refused here although the outgoing-protocol setting accepts it.
            manager.setSipIncommingTransportProtocol("TCP");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（スペース付き）
        try {
            // Padding with spaces is rejected, so the setter compares the text as given without
            // trimming.
            manager.setSipIncommingTransportProtocol("UDP   ");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        try {
            manager.setSipIncommingTransportProtocol("   UDP+TCP");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト（その他の値）
        try {
            manager.setSipIncommingTransportProtocol("ccccc");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setSipIncommingTransportProtocol("UDP+TCP");
        Assert.assertTrue("UDP+TCP".equals(manager.getSipIncommingTransportProtocol()));
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue("UDP+TCP".equals(manager.getSipIncommingTransportProtocol()));
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeSipIncommingTransportProtocol();
        Assert.assertTrue(manager.getSipIncommingTransportProtocol().equals("UDP"));
    }

    /**
     * Per-mode boolean, absent value true: false written in NAT mode is not seen in IP mode.
     */
    public static void testPreferenceCameraUseTelephoneCallStart(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeCameraUseTelephoneCallStart();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledCameraUseTelephoneCallStart() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setCameraUseTelephoneCallStart(testFlag);
        Assert.assertFalse(manager.isEnabledCameraUseTelephoneCallStart());
        // プリファレンスから削除して初期値を確認
        manager.removeCameraUseTelephoneCallStart();
        Assert.assertTrue(manager.isEnabledCameraUseTelephoneCallStart());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setCameraUseTelephoneCallStart(testFlag);
        Assert.assertFalse(manager.isEnabledCameraUseTelephoneCallStart());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledCameraUseTelephoneCallStart());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeCameraUseTelephoneCallStart();
        Assert.assertTrue(manager.isEnabledCameraUseTelephoneCallStart());
    }

    /**
     * Applies the same per-mode pattern to the microphone counterpart of the camera call-start
     * flag.
     */
    public static void testPreferenceMicUseTelephoneCallStart(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeMicUseTelephoneCallStart();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledMicUseTelephoneCallStart() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setMicUseTelephoneCallStart(testFlag);
        Assert.assertFalse(manager.isEnabledMicUseTelephoneCallStart());
        // プリファレンスから削除して初期値を確認
        manager.removeMicUseTelephoneCallStart();
        Assert.assertTrue(manager.isEnabledMicUseTelephoneCallStart());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setMicUseTelephoneCallStart(testFlag);
        Assert.assertFalse(manager.isEnabledMicUseTelephoneCallStart());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledMicUseTelephoneCallStart());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeMicUseTelephoneCallStart();
        Assert.assertTrue(manager.isEnabledMicUseTelephoneCallStart());
    }

    /**
     * Applies the same per-mode pattern, absent value true, to the dial-tone output flag.
     */
    public static void testPreferenceDialToneOutPutStatus(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);

        // プリファレンスから削除
        manager.removeDialToneOutPutStatus();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDialToneOutPutStatus() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setDialToneOutPutStatus(testFlag);
        Assert.assertFalse(manager.isEnabledDialToneOutPutStatus());
        // プリファレンスから削除して初期値を確認
        manager.removeDialToneOutPutStatus();
        Assert.assertTrue(manager.isEnabledDialToneOutPutStatus());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setDialToneOutPutStatus(testFlag);
        Assert.assertFalse(manager.isEnabledDialToneOutPutStatus());
        // IPモードに戻して確認
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledDialToneOutPutStatus());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeDialToneOutPutStatus();
        Assert.assertTrue(manager.isEnabledDialToneOutPutStatus());
    }

    /**
     * Boolean with absent value false that is shared between modes. True written under NAT mode
     * reads as true in IP mode, and removal in NAT mode returns it to false.
     */
    public static void testPreferenceEnabledPaiedLicense(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        // プリファレンスから削除
        manager.removeEnabledPaiedLicense();
        // IPモードに設定し初期値を確認
        manager.setConnectionMode("2");
        Assert.assertFalse(manager.isEnabledPaiedLicense());

        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = true;
        manager.setEnabledPaiedLicense(testFlag);
        Assert.assertTrue(manager.isEnabledPaiedLicense());

        // プリファレンスから削除して初期値を確認
        manager.removeEnabledPaiedLicense();
        Assert.assertFalse(manager.isEnabledPaiedLicense());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setEnabledPaiedLicense(true);
        Assert.assertTrue(manager.isEnabledPaiedLicense());
        // IPモードに戻す
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledPaiedLicense());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeEnabledPaiedLicense();
        Assert.assertFalse(manager.isEnabledPaiedLicense());
    }

    /**
     * Boolean with absent value true that is shared between modes. False written in NAT mode still
     * reads false in IP mode, and removal at the end brings it back to true.
     */
    public static void testPreferenceIpModeAvailability(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        
        // IPモードに設定
        manager.setConnectionMode("2");
        // プリファレンスから削除し初期値を確認
        manager.removeIpModeAvailability();
        Assert.assertTrue(manager.isEnabledIpModeAvailability() == true);
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = false;
        manager.setIpModeAvailability(testFlag);
        Assert.assertFalse(manager.isEnabledIpModeAvailability());
        // プリファレンスから削除して初期値を確認
        manager.removeIpModeAvailability();
        Assert.assertTrue(manager.isEnabledIpModeAvailability());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setIpModeAvailability(testFlag);
        Assert.assertFalse(manager.isEnabledIpModeAvailability());
        // IPモードに戻す
        manager.setConnectionMode("2");
        Assert.assertFalse(manager.isEnabledIpModeAvailability());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeIpModeAvailability();
        Assert.assertTrue(manager.isEnabledIpModeAvailability());
    }

    /**
     * Boolean with absent value false, shared between modes like the paid-license flag.
     */
    public static void testPreferenceServiceUsePossible(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        
        // IPモードに設定
        manager.setConnectionMode("2");
        // プリファレンスから削除し初期値を確認
        manager.removeServiceUsePossible();
        Assert.assertFalse(manager.isEnabledServiceUsePossible());
        // プリファレンスに値を設定し取得した値を確認
        boolean testFlag = true;
        manager.setServiceUsePossible(testFlag);
        Assert.assertTrue(manager.isEnabledServiceUsePossible());
        // プリファレンスから削除して初期値を確認
        manager.removeServiceUsePossible();
        Assert.assertFalse(manager.isEnabledServiceUsePossible());

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setServiceUsePossible(testFlag);
        Assert.assertTrue(manager.isEnabledServiceUsePossible());
        // IPモードに戻す
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.isEnabledServiceUsePossible());
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeServiceUsePossible();
        Assert.assertFalse(manager.isEnabledServiceUsePossible());
    }

    /**
     * Checks the service expiry date, kept as eight-digit text and empty after removal. Null and a
     * slash-separated form are rejected. The value is shared between modes, since a NAT-mode write
     * reads back unchanged in IP mode.
     */
    public static void testPreferenceServiceExpireDate(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        
        // IPモードに設定
        manager.setConnectionMode("2");
        // プリファレンスから削除し初期値を確認
        manager.removeServiceExpireDate();
        Assert.assertTrue(manager.getServiceExpireDate().equals(""));

        // プリファレンスに値を設定し取得した値を確認
        final String expected = "20150324";
        manager.setServiceExpireDate(expected);
        Assert.assertTrue(expected.equals(manager.getServiceExpireDate()));

        // プリファレンスから削除して初期値を確認
        manager.removeServiceExpireDate();
        Assert.assertTrue(manager.getServiceExpireDate().equals(""));

        // 異常系テスト(null)
        try {
            manager.setServiceExpireDate(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(フォーマット異常)
        try {
            // The same date written with separators fails, so of the forms tried only the compact
            // eight-digit one is accepted.
            manager.setServiceExpireDate("2015/03/24");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }

        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        String testDate = "20150425";
        manager.setServiceExpireDate(testDate);
        Assert.assertTrue(testDate.equals(manager.getServiceExpireDate()));
        // IPモードに戻す
        manager.setConnectionMode("2");
        Assert.assertTrue(testDate.equals(manager.getServiceExpireDate()));
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removeServiceExpireDate();
        Assert.assertTrue(manager.getServiceExpireDate().equals(""));
    }

    /**
     * Checks the preference version string. Its absent value is the marker "NotFound" rather than
     * an empty string. The test string is accepted; null, empty and "0" are rejected, and the
     * value is shared between modes.
     */
    public static void testPreferencePrefVersion(Context context){
        HdvcmPreferenceManager manager = HdvcmPreferenceManager.getInstance(context);
        
        // IPモードに設定
        manager.setConnectionMode("2");
        // プリファレンスから削除し初期値を確認
        manager.removePrefVersion();
        Assert.assertTrue(manager.getPrefVersion().equals("NotFound"));

        // プリファレンスに値を設定し取得した値を確認
        final String test = "Preference_Version_001";
        manager.setPrefVersion(test);
        Assert.assertTrue(test.equals(manager.getPrefVersion()));

        // プリファレンスから削除して初期値を確認
        manager.removePrefVersion();
        Assert.assertTrue(manager.getPrefVersion().equals("NotFound"));

        // 異常系テスト(null)
        try {
            manager.setPrefVersion(null);
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(ブランク)
        try {
            manager.setPrefVersion("");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }
        // 異常系テスト(おかしい文字列)
        try {
            // A lone "0" is rejected although it is non-empty, so the setter applies a rule beyond
            // a blank check.
            manager.setPrefVersion("0");
            Assert.assertTrue(false);
        }
        catch (IllegalArgumentException e) {
            // 例外発生しテスト成功
        }       
        
        // NATトラバーサルモードに設定
        manager.setConnectionMode("1");
        manager.setPrefVersion(test);
        Assert.assertTrue(test.equals(manager.getPrefVersion()));
        // IPモードに戻す
        manager.setConnectionMode("2");
        Assert.assertTrue(manager.getPrefVersion().equals(test));
        manager.setConnectionMode("1"); // NATトラバーサルモードに戻す
        manager.removePrefVersion();
        Assert.assertTrue(manager.getPrefVersion().equals("NotFound"));
    }

    /**
     * ConfigInfoのプリファレンス操作関数の動作確認メソッド
     * @param context コンテキスト
     */
    public static void testPreferenceConfigInfo(Context context) {
        // The returned instance is not used; getConfigInfo and setConfigInfo below are static
        // methods of the manager class.
        HdvcmPreferenceManager.getInstance(context);
        
        // No assertion follows. The values before and after the write are only logged through
        // toString, so a wrong round trip has to be spotted in the log.
        ConfigInfo config = HdvcmPreferenceManager.getConfigInfo();
        Log.i("[TestMethod]", "[Config>>" + config.toString() + "]");
        
        // セットする値
        config.stunServer1Addr = "101.100.100.100";
        // Each of the three STUN slots gets its own address, author and port pair, 10001/10002,
        // 20001/20002 and 30001/30002, so a slot swap would show in the logged output.
        config.stunServer1Auth = "123456abcdef";
        config.stunServer1Port1 = 10001;
        config.stunServer1Port2 = 10002;
        
        config.stunServer2Addr = "102.100.100.100";
        config.stunServer2Auth = "223456abcdef";
        config.stunServer2Port1 = 20001;
        config.stunServer2Port2 = 20002;
        
        config.stunServer3Addr = "103.100.100.100";
        config.stunServer3Auth = "323456abcdef";
        config.stunServer3Port1 = 30001;
        config.stunServer3Port2 = 30002;
        
        // セットして取得して確認
        HdvcmPreferenceManager.setConfigInfo(config);
        // The second read comes after setConfigInfo, so its log line reflects whatever the write
        // stored.
        ConfigInfo newConfig = HdvcmPreferenceManager.getConfigInfo();
        Log.i("[TestMethod]", "[newConfig>>" + newConfig.toString() + "]");
    }

    /**
     * Runs the preference tests in a fixed order, logging a tag with "[Pass]" after each. A failed
     * assertion throws AssertionError out of this method, so the last logged tag names the test
     * before the failing one. Many tests leave connection mode "1" behind, so tests that set no
     * mode run with whatever mode the previous one left.
     */
    public void testPreference(Context context) {
        Log.i("[TestMethod]", ">>>>testPreference[Start]");
        // The connection-mode test runs first and removes the key at the end, so the tests after
        // it start from the mode's default.
        TestMethod.testPreferenceConectionMode(context);
        Log.i("[TestMethod]", "ConectionMode[Pass]");
        TestMethod.testPreferenceMaxBandWidth(context);
        Log.i("[TestMethod]", "MaxBandWidth[Pass]");
        TestMethod.testPreferenceHD720pCommunication(context);
        Log.i("[TestMethod]", "HD720pCommunication[Pass]");
        TestMethod.testPreferenceEncryptionKey(context);
        Log.i("[TestMethod]", "EncryptionKey[Pass]");
        TestMethod.testPreferenceAnserModeType(context);
        Log.i("[TestMethod]", "AnserModeType[Pass]");
        TestMethod.testPreferenceDualstreamUsed(context);
        Log.i("[TestMethod]", "DualstreamUsed[Pass]");
        TestMethod.testPreferenceDualDecodeSetting(context);
        Log.i("[TestMethod]", "DualDecodeSetting[Pass]");
        TestMethod.testPreferenceNetworkConnectionStatus(context);
        Log.i("[TestMethod]", "NetworkConnectionStatus[Pass]");
        TestMethod.testPreferenceEncryptionStatus(context);
        Log.i("[TestMethod]", "ncryptionStatus[Pass]");
        TestMethod.testPreferenceCameraStatus(context);
        Log.i("[TestMethod]", "CameraStatus[Pass]");
        TestMethod.testPreferenceMicDetection(context);
        Log.i("[TestMethod]", "MicDetection[Pass]");
        TestMethod.testPreferenceDualstreamIconStatus(context);
        Log.i("[TestMethod]", "DualstreamIconStatus[Pass]");
        TestMethod.testPreferenceRTPPort(context);
        Log.i("[TestMethod]", "RTPPort[Pass]");
        TestMethod.testPreferenceBfcpEnableFlag(context);
        Log.i("[TestMethod]", "BfcpEnableFlag[Pass]");
        TestMethod.testPreferenceBfcpPortNumber(context);
        Log.i("[TestMethod]", "BfcpPortNumber[Pass]");
        TestMethod.testPreferencePacketSize(context);
        Log.i("[TestMethod]", "PacketSize[Pass]");
        TestMethod.testPreferenceQosUsedStatus(context);
        Log.i("[TestMethod]", "QosUsedStatus[Pass]");
        TestMethod.testPreferenceVpnUseMethod(context);
        Log.i("[TestMethod]", "VpnUseMethod[Pass]");
        TestMethod.testPreferenceSipRcvPortNumber(context);
        Log.i("[TestMethod]", "SipRcvPortNumber[Pass]");
        TestMethod.testPreferenceStaticNATInfo(context);
        Log.i("[TestMethod]", "StaticNATInfo[Pass]");
        TestMethod.testPreferenceAutoAcquisitionIP(context);
        Log.i("[TestMethod]", "AutoAcquisitionIP[Pass]");
        TestMethod.testPreferenceOutgoingNATtraversal(context);
        Log.i("[TestMethod]", "OutgoingNATtraversal[Pass]");
        TestMethod.testPreferenceSipTransportProtocol(context);
        Log.i("[TestMethod]", "SipTransportProtocol[Pass]");
        TestMethod.testPreferenceSipIncommingTransportProtocol(context);
        Log.i("[TestMethod]", "SipIncommingTransportProtocol[Pass]");
        TestMethod.testPreferenceCameraUseTelephoneCallStart(context);
        Log.i("[TestMethod]", "CameraUseTelephoneCallStart[Pass]");
        TestMethod.testPreferenceMicUseTelephoneCallStart(context);
        Log.i("[TestMethod]", "MicUseTelephoneCallStart[Pass]");
        TestMethod.testPreferenceDialToneOutPutStatus(context);
        Log.i("[TestMethod]", "DialToneOutPutStatus[Pass]");
        TestMethod.testPreferenceEchoCanceller(context);
        Log.i("[TestMethod]", "EchoCanceller[Pass]");
        TestMethod.testPreferenceLayoutOnline(context);
        Log.i("[TestMethod]", "LayoutOnline[Pass]");
        TestMethod.testPreferenceLayoutOffline(context);
        Log.i("[TestMethod]", "LayoutOffline[Pass]");
        TestMethod.testPreferenceRegistrationKey(context);
        Log.i("[TestMethod]", "RegistrationKey[Pass]");
        TestMethod.testPreferenceActivationKeyNo(context);
        Log.i("[TestMethod]", "ActivationKeyNo[Pass]");
        TestMethod.testPreferenceRegistrationId(context);
        Log.i("[TestMethod]", "RegistrationId[Pass]");
        TestMethod.testPreferenceTerminalID(context);
        Log.i("[TestMethod]", "TerminalID[Pass]");
        TestMethod.testPreferenceConfirmedEULAVersion(context);
        Log.i("[TestMethod]", "ConfirmedEULAVersion[Pass]");
        TestMethod.testPreferenceDownloadedDateOfConfigInfo(context);
        Log.i("[TestMethod]", "DownloadedDateOfConfigInfo[Pass]");
        TestMethod.testPreferenceEnabledPaiedLicense(context);
        Log.i("[TestMethod]", "EnabledPaiedLicense[Pass]");
        TestMethod.testPreferenceIpModeAvailability(context);
        Log.i("[TestMethod]", "IpModeAvailability[Pass]");
        TestMethod.testPreferenceServiceUsePossible(context);
        Log.i("[TestMethod]", "ServiceUsePossible[Pass]");
        TestMethod.testPreferenceServiceExpireDate(context);
        Log.i("[TestMethod]", "ServiceExpireDate[Pass]");
        TestMethod.testPreferencePrefVersion(context);
        Log.i("[TestMethod]", "PrefVersion[Pass]");
        TestMethod.testPreferenceStunServerInfo(context);
        Log.i("[TestMethod]", "StunServerInfo[Pass]");
        // The config test runs last and asserts nothing, so reaching the end log line means every
        // asserting test before it passed.
        TestMethod.testPreferenceConfigInfo(context);
        Log.i("[TestMethod]", "ConfigInfo[Pass]");
        Log.i("[TestMethod]", "<<<<testPreference[END]");
    }
    

    // ▼▼▼テスト用メソッドzone▼▼▼
    
    public static void setDummyIPMode(Context context){
        // Only writes connection mode "2"; unlike changeIPConnection it does not restart the
        // library or touch the config-update timer.
        HdvcmPreferenceManager.getInstance(context).setConnectionMode("2");
    }
    
    /**
     * Switches to IP mode. It writes "2", stops the library, stops the config-update timer, then
     * starts the library again, so the restart happens with the new mode already stored.
     */
    public static void changeIPConnection(Context context) {
        HdvcmPreferenceManager.getInstance(context).setConnectionMode("2");
        HdvcmManager.getInstance().endHdvcmLibrary();
        // IP接続なので必ずタイマー止める
        HdvcmService.instance().stopUpdateConfigInfoTimer();
        HdvcmManager.getInstance().startHdvcmLibrary();
    }
    
    /**
     * NAT traversal counterpart. It writes "1", stops the library, starts the config-update timer
     * instead of stopping it, then starts the library.
     */
    public static void changeNatTraversalConnection(Context context) {
        HdvcmPreferenceManager.getInstance(context).setConnectionMode("1");
        HdvcmManager.getInstance().endHdvcmLibrary();
        HdvcmService.instance().startUpdateConfigInfoTimer();
        HdvcmManager.getInstance().startHdvcmLibrary();
    }

    /**
     * アドレス帳ロックパラム
     */
    public static class AddressBookLockParam {
        /**
         * Channels and locks for the IP-mode and NAT-traversal address-book files; a field stays
         * null if opening or locking its file failed in lockAddressBooks.
         */
        private FileChannel channelIP = null;
        private FileLock lockIP = null;
        private FileChannel channelTR = null;
        private FileLock lockTR = null;
    }
    
    /**
     * アドレス帳ロック
     * 
     * @return アドレス帳ロックパラム
     */
    public static AddressBookLockParam lockAddressBooks(Context context) {
        AddressBookLockParam param = new AddressBookLockParam();
        // Both paths are built by appending the file name to the SD card path with plain string
        // concatenation.
        String ipFilePath = HdvcmTestPropFile.getSdCardPath() + ConstDefine.CSV_IP_MODE_FILENAME;
        String trFilePath = HdvcmTestPropFile.getSdCardPath() + ConstDefine.CSV_NAT_TRAVERSAL_FILENAME;
        // IP
        try {
            // The FileOutputStream is opened in append mode, so the file keeps its contents when
            // the lock is taken.
            param.channelIP = new FileOutputStream(ipFilePath, true).getChannel();
            try {
                // FileChannel.lock() blocks until an exclusive lock on the whole file is held, so
                // this call waits while another process has the file locked. Locking a file this
                // JVM already holds a lock on throws OverlappingFileLockException, which the
                // IOException catch does not cover.
                param.lockIP = param.channelIP.lock();
            } catch (IOException e) {
                // On IOException the trace is printed, lockIP stays null and channelIP stays open.
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // If the file cannot be opened, both IP fields stay null and the NAT-traversal file is
            // still tried.
            e.printStackTrace();
        }
        // TR
        try {
            param.channelTR = new FileOutputStream(trFilePath, true).getChannel();
            try {
                // Same blocking lock as for the IP file; the two locks are taken one after the
                // other, IP first.
                param.lockTR = param.channelTR.lock();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        // The param is returned even when some steps failed; the caller passes it to
        // unlockAddressBooks to close what was opened.
        return param;
    }
    
    /**
     * アドレス帳アンロック
     * @param param アドレス帳ロックパラム
     */
    public static void unlockAddressBooks(AddressBookLockParam param) {
        // IP
        try {
            // Each close and release sits in its own try, so an IOException in one step is printed
            // and the remaining steps still run.
            param.channelIP.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            param.lockIP.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // TR
        try {
            // The NAT-traversal file goes through the same two steps as the IP file.
            param.channelTR.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            param.lockTR.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // ▲▲▲テスト用メソッドzone▲▲▲

    
}
