/*
 * Checks each matcher directly with small in-memory lists, then loads NewBlackList from eight
 * temporary files and checks BufferUtil's length-prefixed copy, without starting Spring.
 */
package com.evrovan.blacklist;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evrovan.blacklist.secadmin.word.SubWordList;
import com.evrovan.blacklist.util.BufferUtil;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.oro.text.regex.Perl5Matcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlackListRulesTest {

	static BlacklistEntry<String> entry(String key) {
		BlacklistEntry<String> entry = new BlacklistEntry<String>();
		entry.key = key;
		return entry;
	}

	@Test
	void exactAndHalfUnifiedNormalisation() {
		ExactKeywordList exact = new ExactKeywordList();
		exact.add(entry(BaseBlackList.preserve("赌博网站abc", true)));
		exact.add(entry("六合 彩票"));
		// The stored key went through preserve, so the spaces, 《》 and ! are dropped and ＡＢＣ turns
		// into abc before the lookup.
		assertEquals("赌博网站abc", exact.findMatch(" 赌博《网站》ＡＢＣ!").key);
		assertNull(exact.findMatch("赌博网站abcd"));
		// The second entry is stored raw; the half-unified form keeps one space but merges the run
		// of spaces, including the full-width one, and trims both ends.
		assertEquals("六合 彩票", exact.findMatch("  六合　  彩票 ", null, true).key);
		assertNull(exact.findMatch("六合彩票", null, true));
	}

	@Test
	void multiMatchFindsTheLeftmostKey() {
		AdAhoCorasickBlackList multi = new AdAhoCorasickBlackList();
		multi.init(new ArrayList<BlacklistEntry>(List.of(entry("发票"), entry("代开"))));
		// Both keys occur, but 代开 ends first, so it wins although 发票 was added first.
		assertEquals("代开", multi.findMatch("哪里代开发票").key);
		assertNull(multi.findMatch("开发"));
		AdAhoCorasickBlackList empty = new AdAhoCorasickBlackList();
		empty.init(null);
		assertNull(empty.findMatch("代开发票"));
	}

	@Test
	void subWordsInAnyOrderWithinTerms() {
		SubWordList sub = new SubWordList();
		sub.insert(new String[] { "组合", "违规" }, "102", 3);
		// Both words sit inside the two terms in reverse order and the double space splits as one,
		// so the entry hits; one word alone does not.
		assertArrayEquals(new String[] { "组合", "违规" }, (String[]) sub.check("违规的  大组合").key);
		assertNull(sub.check("组合"));
		// 组合 is split across the terms 违规组 and 合, and the separator keeps a word from matching
		// across terms.
		assertNull(sub.check("违规组 合"));
	}

	@Test
	void newBlackListWithAllEightFiles(@TempDir Path dir) throws Exception {
		String z = "0000-00-00 00:00:00";
		String[][] files = {
				{ "赌博网站\t3\t0\t1\t0\t" + z + "\t0\t1", "代开发票\t2\t1\t1\t0\t" + z + "\t0\t0",
						"安全组的词\t2\t1\t75\t0" },
				{ "严格词\t1" },
				{ "ｖｐｎ\\S*代理\t1" },
				{ "fanqiang.*\t1" },
				{ "举报代开发票\t0" },
				{ "防范.*\t0" },
				{ "1\t出售\t-\t-\t2\t" + z },
				{ "1\t手机号\t-\t2\t" + z, "2\t银行卡\t-\t3\t" + z } };
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			// Each inner array is written as one GBK file list0..list7, and the paths go to
			// setFiles in that order.
			names[i] = Files.write(dir.resolve("list" + i), List.of(files[i]), Charset.forName("GBK")).toString();
		}
		NewBlackList list = new NewBlackList();
		list.setFiles(names);
		list.initAll();

		// A query equal to the list4 line comes back as that entry, and 防范 in front of it gives an
		// entry with mask 0.
		assertEquals("举报代开发票", match(list, "举报代开发票", false).key);
		assertEquals(0, match(list, "防范代开发票", false).mask);
		assertEquals("代开发票", match(list, "代开发票吗", false).key);
		// 安全组的词 appears in list0 yet must not match.
		assertNull(match(list, "安全组的词", false));
		// The list2 pattern is written in full-width letters but must still match the ASCII query;
		// 番强 has no Latin letters and is expected to hit through its pinyin against fanqiang.* in
		// list3.
		assertEquals(1, match(list, "vpn免费代理", false).mask);
		assertEquals(1, match(list, "番强", false).mask);
		// 出售 hits together with 手机号 but not with 银行卡, as set by the list6 and list7 lines.
		assertEquals("出售", match(list, "出售手机号", false).key);
		assertNull(match(list, "出售银行卡", false));
		// 严格词 is found only when the strict flag is true.
		assertNull(match(list, "严格词", false));
		assertEquals("严格词", match(list, "严格词", true).key);
	}

	@Test
	void lengthPrefixedQueryLeavesOutIgnoredChars() {
		CharBuffer cb = CharBuffer.allocate(8);
		// The eight chars are the three-digit length 005 of the five kept letters followed by
		// those letters; the spaces are left out and not counted.
		assertEquals(8, BufferUtil.fillCharBufferWithLength(cb, CharBuffer.allocate(16), ByteBuffer.allocate(16), null,
				"a b c d e", new char[] { ' ' }));
		assertEquals("005abcde", cb.flip().toString());
	}

	static BlacklistEntry match(NewBlackList list, String query, boolean strict) {
		return list.matches(query, new Perl5Matcher(), new StringBuffer(), strict);
	}
}
