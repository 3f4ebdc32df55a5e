/*
 * Holds three fixed tables that pair native library file names with 32-hex-digit checksum strings.
 * Each inner array is flat: entries alternate name then checksum, so the name at an even index i
 * has its checksum at i + 1. The first two tables list the same twenty libraries. The third lists
 * sixteen and lacks liblgyar21, liblgyar22, liblgyvr16 and liblgyvr23. The class only stores the
 * tables and computes or compares nothing itself.
 */
package com.cytavex.hss;

final class LibChecksums {
	/**
	 * The outer index picks a table, and the inner lengths are twice the pair count (40, 40 and
	 * 32). A lookup should step through even indexes to match a name and then read the slot after
	 * it. A lookup that matched on any index could pair a checksum with the wrong entry. The field
	 * is neither final nor private, so code anywhere in the package can replace the tables.
	 */
	static String[][] libChecksums = new String[][] {  
		{
			"libavcodec.so", "b398edb99b6523684f4efb56d0c2577c"
	       , "libavdevice.so", "592e8a2b7d28824a2fce7ca41b1f1b1d"
	       , "libavfilter.so", "1c8707afc5b3d7818dfac4bc48410479"
	       , "libavformat.so", "8812b67b4124f41edc14aff1b11f9462"
	       , "libavutil.so", "5f3ac1ac1a5e76c2b0c85e9653b22a0a"
	       , "liblgyar21.so", "a75a06ab0b96c674f469b4c5baba6fb5"
	       , "liblgyar22.so", "00485676c892a65f7ec19141b28a92da"
	       , "liblgyarsles.so", "35fe760cfd60535466e91d83fb218be3"
	       , "liblgyhss.so", "28de73334f224ebd2f61c8f7df88f999"
	       , "liblgykeytool.so", "fd4fd65116143cd628d6cbe0dcf307d2"
	       , "liblgymsdrm.so", "6778535a4e2afd6ebce38ca0a95089ec"
	       , "liblgyplayer.so", "07759f27bfb1a709b835a56c4c3a7c85"
	       , "liblgys.so", "55c55b12411cc56f179924dbacf302ce"
	       , "liblgysplayer.so", "f7412c733966bccb59b0b8ce2066c472"
	       , "liblgyvr16.so", "16e3decdc6b99fe0761b0e883f1ac4c2"
	       , "liblgyvr23.so", "f911cbeb3979d7dd9fbd57f5f56f1875"
	       , "liblgyvr40.so", "c03a0eab5844c00ed3e81f16f69b0121"
	       , "libopenssl.so", "808b66a2310e18b6d116931ab888942e"
	       , "libswresample.so", "38fab38c6a1fec6eabee7f7dcaf6141c"
	       , "libswscale.so", "c24966e850ec08b407e02d7292acd27c"
	}, {
        "libavcodec.so", "e099d99775acba60203c57ccae7de38f"
	       , "libavdevice.so", "7b1d084b76617cbd748848e9f19f30d9"
	       , "libavfilter.so", "ef1bc909921eef139672a53f6445663b"
	       , "libavformat.so", "157da0877b4e2a86a8f35534cc514406"
	       , "libavutil.so", "5a54b88591738c279515e5a88acc0076"
	       , "liblgyar21.so", "28f164f862263e8652ac01621f2bb701"
	       , "liblgyar22.so", "ee5866994aa191a3556ed6078910d4ca"
		, "liblgyarsles.so", "7dbb41046e9853d2822b928e6f42965c"
	       , "liblgyhss.so", "c4b674be70867bf1631a94dfcb93a23e"
	       , "liblgykeytool.so", "e78eae11e4b0b638bc9a0859bb70e382"
	       , "liblgymsdrm.so", "3ca115dc3a1f5755810d58b88bebee15"
	       , "liblgyplayer.so", "799c507de20fae319986a64906168146"
	       , "liblgys.so", "fb8204a8dcfa029efe848baf1d6963b0"
	       , "liblgysplayer.so", "bcdca8db3c51a50f696335b92bd1bc4b"
	       , "liblgyvr16.so", "bb1ac772899a45f86315a6a58a160214"
	       , "liblgyvr23.so", "239f882743a48edff3ad27f9f7504d5d"
	       , "liblgyvr40.so", "a88e1a96be95e4ba5417f168fd4998e8"
	       , "libopenssl.so", "4d236830486e5fa5009066ddbfd970bd"
	       , "libswresample.so", "d94544147e315458a277278b131ea25b"
	       , "libswscale.so", "57064d8ef5561afea34d4f0484835781"
	}, {
        "libavcodec.so", "5fb3d0d5919f6b0ecbfd7825015c55da"
        , "libavdevice.so", "3f5f35ccb9271a194071ce8f3de57124"
        , "libavfilter.so", "30bddf4acf4299acde7fb4c81867a49b"
        , "libavformat.so", "5bcfc0682eb97cd46d42d9b8648fac07"
        , "libavutil.so", "95bd99e8fd9459d3ad8d3dadc89f88bf"
		, "liblgyarsles.so", "3f2559d694c7445264c81e1fa4f361d1"
        , "liblgyhss.so", "c7d53ec79c7966847d4559f627d409c6"
        , "liblgykeytool.so", "e50771cff7bf490646ffa9e837472d10"
        , "liblgymsdrm.so", "7a1828106c32cb17d29a2cd3a290efdc"
        , "liblgyplayer.so", "ddb92bcb9f794637e8e66dab0d926a65"
        , "liblgys.so", "dc8caf9e92d61bc9d1679ef414c55235"
        , "liblgysplayer.so", "6693cfbcab47bdc9e92e73c526369b25"
        , "liblgyvr40.so", "3a2c6795a2481c03ef1b8a862694cf7f"
        , "libopenssl.so", "a2940c0818acf47062e3663f0f55d593"
        , "libswresample.so", "b153d1296b1b31f0e864ce2b530bdf90"
        , "libswscale.so", "e81d6c8653885220f64ffb543d081762"
	} };
}
