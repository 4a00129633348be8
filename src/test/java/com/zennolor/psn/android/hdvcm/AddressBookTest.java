/*
 * Runs address-book scenarios through AppDriver under Robolectric, starting from a later launch of
 * the app and going to the address-book tab. Entries are seeded straight into
 * AddressBookDatabaseAdapter under a chosen connection mode, and outcomes are read from the list's
 * rows, the latest dialog's message and the database row count. CSV export and import use files at
 * the external-storage root, one file name per connection mode. The tests cover the NAT book ("1",
 * seven-digit numbers) and the IP book ("2", IPv4 addresses), which are kept apart. Each test gets
 * a new driver, and the driver is closed after the test.
 */
package com.zennolor.psn.android.hdvcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.psn.android.hdvcm.manager.HdvcmPreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The address book and its CSV export and import, from the start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /**
     * Mode "1" exports to and imports from NAT_CSV, and mode "2" uses IP_CSV, as the tests below
     * pair them.
     */
    private static final String NAT_CSV = "HDComMobile_address_book.csv";
    private static final String IP_CSV = "HDComMobile_ip_mode_book.csv";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A new driver per test also resets the app's per-process singletons, so preferences written
     * by one test do not carry over through a cached manager.
     */
    private final AppDriver mDriver = new AppDriver();

    @After
    public void tearDown() {
        // Ends every screen and the service, so no app work from this test keeps running into the
        // next one.
        mDriver.close();
    }

    /** A later run (agreement already accepted) in the given connection mode, up to the address book. */
    private AddressBookActivity openBook(String mode) {
        // Stores the accepted agreement and the mode, then launches and waits for the dial screen,
        // and then opens the third tab.
        mDriver.laterRun(mode);
        mDriver.click(R.id.MainViewTab03Button);
        return mDriver.runUntil(AddressBookActivity.class, 5000);
    }

    /** Entries already in the book of the given mode. */
    private void seed(String mode, String... nameKanaDial) {
        // The mode is stored before the adapter opens, which is how the NAT test puts entries into
        // the two separate books.
        HdvcmPreferenceManager.getInstance(mApp).setConnectionMode(mode);
        AddressBookDatabaseAdapter book = new AddressBookDatabaseAdapter(mApp);
        book.open();
        // The arguments come in triples of name, reading and number, so their count must be a
        // multiple of 3.
        for (int i = 0; i < nameKanaDial.length; i += 3) {
            book.saveData(nameKanaDial[i], nameKanaDial[i + 1], nameKanaDial[i + 2]);
        }
        book.close();
    }

    private int bookSize() {
        AddressBookDatabaseAdapter book = new AddressBookDatabaseAdapter(mApp);
        book.open();
        // Counts the rows of the book for the mode that is stored now.
        Cursor cursor = book.getAllData();
        int count = cursor.getCount();
        cursor.close();
        book.close();
        return count;
    }

    /** The rows on screen, each as its shown name (and, after a slash, its hidden number). */
    private List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        // Only the rows the ListView has laid out are read. Row 0 is the "add new entry" row,
        // which has no number and shows as its name alone.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.ListLowTextView1)).getText().toString();
            CharSequence dial = ((TextView) list.getChildAt(i).findViewById(R.id.ListLowTextView5)).getText();
            rows.add(dial == null || dial.length() == 0 ? name : name + "/" + dial);
        }
        return rows;
    }

    private String message() {
        return shadowOf((AlertDialog) mDriver.dialog()).getMessage().toString();
    }

    private String addNew() {
        return mApp.getString(R.string.msg_add_new_entry);
    }

    private void type(int editId, String text) {
        ((TextView) mDriver.top().findViewById(editId)).setText(text);
    }

    private static File csv(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    private static String path(String name) {
        // Built the same way as the path the app puts into its messages, so String.format with it
        // reproduces the expected text.
        return Environment.getExternalStorageDirectory().getPath() + "/" + name;
    }

    private static void write(String name, String content) {
        try {
            // Files are written and read as UTF-8, so quotes and commas inside names reach the
            // import unchanged.
            Files.write(csv(name).toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(csv(name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Menu "import", then "yes" to its question. */
    private void importCsv() {
        // Menu item 2 is import and item 1 is export, as the tests here use them.
        mDriver.menu(2);
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void addAnEntryFromTheNewEntryRow() {
        seed("2", "Carol", "", "10.0.0.3", "Alice", "", "10.0.0.2");
        AddressBookActivity book = openBook("2");
        // A short tap on row 0, the add-new row, opens the edit screen with the add-new title.
        mDriver.tapRow(R.id.listView1, 0, false);
        AddressEditActivity edit = mDriver.runUntil(AddressEditActivity.class, 5000);
        assertEquals(addNew(), ((TextView) edit.findViewById(R.id.DialogAddressEdit_TitleName_TextView)).getText());
        type(R.id.DialogAddressEdit_MeetingName_TextEdit, "Alice");
        type(R.id.DialogAddressEdit_ConnectNo_TextEdit, "10.0.0.1");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        mDriver.runUntil(AddressBookActivity.class, 5000);
        // sorted by name, then number
        assertEquals(Arrays.asList(addNew(), "Alice/10.0.0.1", "Alice/10.0.0.2", "Carol/10.0.0.3"), rows(book));
    }

    @Test
    public void editAnEntry() {
        seed("2", "Alice", "", "10.0.0.1");
        AddressBookActivity book = openBook("2");
        // Position 1 is the first real entry, since position 0 is the add-new row. A long press
        // opens the item dialog.
        mDriver.tapRow(R.id.listView1, 1, true);
        mDriver.choose(0);  // "Edit"
        AddressEditActivity edit = mDriver.runUntil(AddressEditActivity.class, 5000);
        assertEquals("Alice", ((TextView) edit.findViewById(R.id.DialogAddressEdit_MeetingName_TextEdit)).getText().toString());
        assertEquals("10.0.0.1", ((TextView) edit.findViewById(R.id.DialogAddressEdit_ConnectNo_TextEdit)).getText().toString());
        type(R.id.DialogAddressEdit_MeetingName_TextEdit, "Alicia");
        type(R.id.DialogAddressEdit_ConnectNo_TextEdit, "10.0.0.9");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        mDriver.runUntil(AddressBookActivity.class, 5000);
        assertEquals(Arrays.asList(addNew(), "Alicia/10.0.0.9"), rows(book));
        // Exactly one row in the database shows the edit changed the entry in place and did not
        // add a second one.
        assertEquals(1, bookSize());
    }

    @Test
    public void deleteAnEntryAfterItsConfirm() {
        seed("2", "Alice", "", "10.0.0.1", "Bob", "", "10.0.0.2");
        AddressBookActivity book = openBook("2");
        mDriver.tapRow(R.id.listView1, 1, true);
        mDriver.choose(1);  // "Delete"
        assertEquals(mApp.getString(R.string.msg_delete_contact_confirm), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(addNew(), "Bob/10.0.0.2"), rows(book));
    }

    @Test
    public void callAnEntry() {
        // Stored before openBook, so the setting is in place when the app starts.
        HdvcmPreferenceManager.getInstance(mApp).setEnabledPaiedLicense(true);
        seed("2", "Alice", "", "10.0.0.1");
        openBook("2");
        // Waits for the service to be READY before tapping, then a short tap on an entry asks
        // whether to make a call.
        mDriver.runUntilState(HdvcmService.SystemState.SYSTEM_STATE_READY, 10000);
        mDriver.tapRow(R.id.listView1, 1, false);
        assertEquals(mApp.getString(R.string.msg_make_call), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        IncallActivity call = mDriver.runUntil(IncallActivity.class, 5000);
        assertTrue(AppDriver.texts(call.getWindow().getDecorView()).contains("Alice"));
    }

    @Test
    public void editScreenRefusesAnEmptyNameAndABadIpAddress() {
        // Nothing is seeded, so the list holds only the add-new row.
        openBook("2");
        mDriver.tapRow(R.id.listView1, 0, false);
        mDriver.runUntil(AddressEditActivity.class, 5000);
        // A number with no name is refused for the empty name first.
        type(R.id.DialogAddressEdit_ConnectNo_TextEdit, "10.0.0.1");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        assertEquals(mApp.getString(R.string.msg_please_enter_name_for_site), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        type(R.id.DialogAddressEdit_MeetingName_TextEdit, "Alice");
        // In order, the forms are three octets, a leading zero, two colon sections and a user part
        // with @. Each is passed as the assertion message, so a failure shows which form got
        // through.
        for (String bad : new String[] {"10.0.0", "010.0.0.1", "10.0.0.1:5060:1", "12345@10.0.0.1"}) {
            type(R.id.DialogAddressEdit_ConnectNo_TextEdit, bad);
            mDriver.clickText(mApp.getString(R.string.msg_ok));
            assertEquals(bad, mApp.getString(R.string.err_ipaddress_mismatch), message());
            mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        }
        // After all refusals the edit screen is still on top and nothing was saved.
        assertEquals(AddressEditActivity.class, mDriver.top().getClass());
        assertEquals(0, bookSize());
    }

    @Test
    public void natModeKeepsItsOwnBookOfSevenDigitNumbers() {
        // Entries go into both books, yet opening in mode "1" lists only the NAT entry.
        seed("2", "Ip entry", "", "10.0.0.1");
        seed("1", "Nat entry", "", "1234567");
        AddressBookActivity book = openBook("1");
        assertEquals(Arrays.asList(addNew(), "Nat entry/1234567"), rows(book));
        mDriver.tapRow(R.id.listView1, 0, false);
        mDriver.runUntil(AddressEditActivity.class, 5000);
        type(R.id.DialogAddressEdit_MeetingName_TextEdit, "Bob");
        // A six-digit number is refused with the seven-digit message. The seven-digit retry after
        // it is accepted.
        type(R.id.DialogAddressEdit_ConnectNo_TextEdit, "765432");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        assertEquals(mApp.getString(R.string.msg_terminal_id_should_seven_digits), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        type(R.id.DialogAddressEdit_ConnectNo_TextEdit, "7654321");
        mDriver.clickText(mApp.getString(R.string.msg_ok));
        mDriver.runUntil(AddressBookActivity.class, 5000);
        // The new entry sorts by name ahead of the seeded one.
        assertEquals(Arrays.asList(addNew(), "Bob/7654321", "Nat entry/1234567"), rows(book));
    }

    @Test
    public void bookHoldsAtMost300Entries() {
        HdvcmPreferenceManager.getInstance(mApp).setConnectionMode("2");
        AddressBookDatabaseAdapter seeded = new AddressBookDatabaseAdapter(mApp);
        seeded.open();
        // All 300 inserts run in one transaction, which is committed after the loop.
        seeded.transactionStart();
        StringBuilder file = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            seeded.saveData("Entry " + i, "", "10.0.1." + i % 250);
            file.append("\"Other ").append(i).append("\",\"\",\"10.0.2.").append(i % 250 + 1).append("\"\r\n");
        }
        seeded.transactionCommit();
        seeded.close();
        openBook("2");
        // With 300 entries, tapping the add-new row shows err_full_contact and the edit screen
        // does not open.
        mDriver.tapRow(R.id.listView1, 0, false);
        assertEquals(mApp.getString(R.string.err_full_contact), message());
        assertEquals(AddressBookActivity.class, mDriver.top().getClass());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);

        // The file has 301 lines. The test expects the import to be refused with the format error
        // and the book to stay at 300, so not even the first 300 lines are taken.
        write(IP_CSV, file + "\"Other 301\",\"\",\"10.0.3.1\"\r\n");
        importCsv();
        assertEquals(String.format(mApp.getString(R.string.err_invalid_contact_format), path(IP_CSV)), message());
        assertEquals(300, bookSize());
    }

    @Test
    public void exportAsksBeforeOverwritingAndWritesQuotedCsv() {
        // The name holds quotes and a comma. The expected CSV quotes every cell, doubles inner
        // quotes, ends each line with CRLF and orders entries by name.
        seed("1", "Bob \"B\", Jr", "", "7654321", "Alice", "", "1234567");
        openBook("1");
        String expected = "\"Alice\",\"\",\"1234567\"\r\n\"Bob \"\"B\"\", Jr\",\"\",\"7654321\"\r\n";
        mDriver.menu(1);
        assertEquals(String.format(mApp.getString(R.string.msg_contact_export_finish), path(NAT_CSV)), message());
        assertEquals(expected, read(NAT_CSV));
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);

        // An existing file brings up the overwrite question. "No" leaves "old" in place and "yes"
        // writes the full export.
        write(NAT_CSV, "old\r\n");
        mDriver.menu(1);
        assertEquals(String.format(mApp.getString(R.string.msg_contact_export_confirm), path(NAT_CSV)), message());
        mDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("old\r\n", read(NAT_CSV));
        mDriver.menu(1);
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(String.format(mApp.getString(R.string.msg_contact_export_finish), path(NAT_CSV)), message());
        assertEquals(expected, read(NAT_CSV));
        // No file with the "__temp_" suffix is left beside the export after the overwrite.
        assertFalse(csv(NAT_CSV + "__temp_").exists());
    }

    @Test
    public void importReplacesTheBookThenOffersToDeleteTheFile() {
        seed("2", "Old", "", "10.0.0.9");
        AddressBookActivity book = openBook("2");
        // The second line's name has doubled quotes and a comma inside its quoted cell.
        write(IP_CSV, "\"Carol\",\"\",\"10.0.0.3\"\r\n\"Al \"\"the\"\" pal, Jr\",\"\",\"10.0.0.1\"\r\n");
        mDriver.menu(2);
        assertEquals(String.format(mApp.getString(R.string.msg_contact_import_confirm), path(IP_CSV)), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        // The seeded entry is gone, so the import replaced the book rather than adding to it. The
        // rows are sorted by name.
        assertEquals(Arrays.asList(addNew(), "Al \"the\" pal, Jr/10.0.0.1", "Carol/10.0.0.3"), rows(book));
        assertEquals(String.format(mApp.getString(R.string.msg_contact_import_delete_confirm), path(IP_CSV)), message());
        // Answering "yes" to the follow-up question removes the imported file.
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(csv(IP_CSV).exists());
    }

    @Test
    public void importOfAMissingOrBadFileKeepsTheBook() {
        seed("2", "Old", "", "10.0.0.9");
        AddressBookActivity book = openBook("2");
        // No file has been written yet, so the import reports err_no_contact with the path.
        importCsv();
        assertEquals(String.format(mApp.getString(R.string.err_no_contact), path(IP_CSV)), message());
        mDriver.answer(DialogInterface.BUTTON_POSITIVE);

        String good = "\"Carol\",\"\",\"10.0.0.3\"\r\n";
        // Each bad line follows a valid line, so these cases check that one bad line fails the
        // whole file.
        String[] badLines = {
            "\"Dan\",\"10.0.0.4\"",                           // two cells
            "Dan,\"\",\"10.0.0.4\"",                           // a cell without quotes
            "\"Dan\"x\",\"\",\"10.0.0.4\"",                    // a quote not doubled
            "\"Dan\",\"\",\"10.0.0\"",                         // not an IP address
            "\"Daniel Dan Danny Danforth\",\"\",\"10.0.0.4\"", // a name over 24 characters
        };
        for (String bad : badLines) {
            write(IP_CSV, good + bad + "\r\n");
            importCsv();
            assertEquals(bad, String.format(mApp.getString(R.string.err_invalid_contact_format), path(IP_CSV)),
                    message());
            mDriver.answer(DialogInterface.BUTTON_POSITIVE);
            // Still only the seeded entry: the valid line ahead of the bad one was not imported
            // either.
            assertEquals(bad, Arrays.asList(addNew(), "Old/10.0.0.9"), rows(book));
        }
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void japaneseBookSortsByReadingWithUnreadEntriesLast() {
        // Two entries have katakana readings and one has none. The expected order is the reading
        // ア, then イ, then the entry without a reading last, even though its name sorts first.
        seed("2", "Zed", "\u30a2", "10.0.0.1", "Amy", "", "10.0.0.2", "Bob", "\u30a4", "10.0.0.3");
        AddressBookActivity book = openBook("2");
        assertEquals(Arrays.asList(addNew(), "Zed/10.0.0.1", "Bob/10.0.0.3", "Amy/10.0.0.2"), rows(book));
    }
}
