/*
 * Reads one .xtf file from a fixed resource folder with XTFParser.parse and prints the resulting
 * XTF, printing the stack trace if either exception occurs.
 */
package co.kr.zaltanex.xtf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 테스트용 메인 클래스 파일.
 */
class ParseTest {
	private final static String FOLDER = "src/co/kr/zaltanex/xtf/resource/";
	private final static String number = "39130";
	
	public static void main(String[] args) {
		XTF xtf;
		try {
			// The path is FOLDER + number + ".xtf", which gives ".../resource/39130.xtf".
			xtf = XTFParser.parse(new FileInputStream(new File(FOLDER+number+".xtf")));
			System.out.print(xtf);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XTFException e) {
			e.printStackTrace();
		}
	}

}
