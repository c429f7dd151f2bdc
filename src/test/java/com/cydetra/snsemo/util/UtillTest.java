package com.cydetra.snsemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.network.Protocol;

import org.junit.Test;

public class UtillTest extends AppTestSupport {

	@Test
	public void loginStateFollowsTheStoredUserSeq() {
		Utill u = Utill.getInstance(app);
		assertFalse(u.checkLogin(app));
		assertEquals("1000", Protocol.getBasicParams(app).get("duserseq"));
		logIn("key", "1234");
		assertTrue(u.checkLogin(app));
		assertEquals("1234", Protocol.getBasicParams(app).get("duserseq"));
		u.removeUserInfo(app);
		assertFalse(u.checkLogin(app));
		assertEquals("", u.getSharedPreferences("authkey"));
		assertEquals("1000", Protocol.getBasicParams(app).get("duserseq"));
	}
}
