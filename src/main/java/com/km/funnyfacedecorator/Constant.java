package com.km.funnyfacedecorator;

import android.os.Environment;

public class Constant {

	// Where saved photos go, on external storage so that the gallery finds them.
	public static final String FACEDECORATION = Environment
			.getExternalStorageDirectory() + "/FunnyFaceDecorator";

	public static final String TEMP = FACEDECORATION + "/.temp";
}
