package com.xd.ctb;
import android.app.Activity;
import org.junit.Test;
import static org.junit.Assert.*;
public class SmokeTest extends AppTest {
	@Test public void launches() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
	}
}
