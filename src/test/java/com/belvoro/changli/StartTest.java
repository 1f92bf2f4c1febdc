/*
 * Checks the launcher activity LogoChangli. Its first run starts ChangliMainActivity and fills the
 * schools and areas tables. A second run keeps a school row edited in between. The main activity
 * then opens on its first page with XJSubscriptment in flMain. The database is opened directly by
 * file name, next to the app's own DAOs.
 */
package com.belvoro.changli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void launcherWritesTheLibraryOnceAndOpensTheMainScreen() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity logo = Robolectric.buildActivity(LogoChangli.class).setup().get();
		Intent next = shadowOf(logo).getNextStartedActivity();
		assertEquals(ChangliMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(SqliteSchoolsDao.getInstance(app).exist(1234));
		assertTrue(SqliteAreaDao.getInstance(app).exist(12));

		SQLiteDatabase db = app.openOrCreateDatabase("changli.db", Context.MODE_PRIVATE, null);
		// After renaming school 1234 and launching again, the name must still be "renamed", so the
		// second launch writes no school rows over existing ones.
		db.execSQL("UPDATE schools SET name = 'renamed' WHERE schoolid = 1234");
		Robolectric.buildActivity(LogoChangli.class).setup();
		Cursor c = db.rawQuery("SELECT name FROM schools WHERE schoolid = 1234", null);
		c.moveToFirst();
		assertEquals("renamed", c.getString(0));
		c.close();

		ChangliMainActivity main = startApp();
		// The main screen starts on child 0 of vfContainer, with XJSubscriptment as the fragment
		// in flMain.
		assertEquals(0, ((android.widget.ViewFlipper) main.findViewById(R.id.vfContainer)).getDisplayedChild());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flMain) instanceof XJSubscriptment);
	}
}
