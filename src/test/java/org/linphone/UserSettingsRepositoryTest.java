/*
 * Exercises the user settings repository obtained from the app component. Every call runs on a
 * worker thread through TestApp.io, since the database refuses queries on the main thread. One
 * test follows a single user through add, lookups, a batch of field updates ending with a change
 * of number, and delete. The other checks what comes back for a number that was never stored.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.linphone.TestApp.io;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.database.data.UserSettingsRepository;
import org.linphone.database.model.UserSettingsEntity;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsRepositoryTest {

    @Test
    public void storedUserIsReadBackUpdatedAndDeleted() throws Exception {
        UserSettingsRepository repository = AppClass.getAppComponent().getUserSettingsRepository();
        io(() -> repository.addUser(new UserSettingsEntity(null, "100", "de", false, "push.de.example", "sip.de.example")));

        // The existence check matches on the number: 100 is found and 200 is not.
        assertTrue(io(() -> repository.isUserAccountExists("100")));
        assertFalse(io(() -> repository.isUserAccountExists("200")));
        assertEquals("sip.de.example", io(() -> repository.getSipServer("100")));

        // The number changes last, because the other updates find the user by its old number 100;
        // after the batch only 101 finds the row.
        io(() -> {
            repository.updateUserSipServer("100", "sip.fr.example");
            repository.updateUserPushServer("100", "push.fr.example");
            repository.updateUserRegion("100", "fr");
            repository.setIsCustomDomain(true, "100");
            repository.updateUserNumber("100", "101");
            return null;
        });
        UserSettingsEntity stored = io(() -> repository.getUserSettings("101"));
        assertEquals("sip.fr.example", stored.getSipServer());
        assertEquals("push.fr.example", io(() -> repository.getPushServer("101")));
        assertEquals("fr", io(() -> repository.getUserRegion("101")));
        assertTrue(io(() -> repository.isCustomDomain("101")));
        // Still one row, so changing the number updated the row instead of adding another.
        assertEquals(1, (int) io(repository::getUsersSize));
        assertEquals("101", io(repository::getUsers).get(0).getNumber());

        io(() -> {
            repository.deleteUser("101");
            return null;
        });
        // After delete, the user reads back as null and the count drops to zero.
        assertNull(io(() -> repository.getUserSettings("101")));
        assertEquals(0, (int) io(repository::getUsersSize));
    }

    @Test
    public void unknownUserFallsBackToDefaults() throws Exception {
        UserSettingsRepository repository = AppClass.getAppComponent().getUserSettingsRepository();
        // An unknown number gives an empty SIP server, but the push server falls back to the
        // eu_push_server resource.
        assertEquals("", io(() -> repository.getSipServer("300")));
        assertEquals(AppClass.getContext().getString(R.string.eu_push_server), io(() -> repository.getPushServer("300")));
    }
}
