{"items":[
{"name":"Grepolis","text":"Strategy in ancient Greece","image":"$BASE/kinovk/img/game1.png","id_game":"air.com.innogames.grepolis","url":"$BASE/kinovk/store?id=air.com.innogames.grepolis"},
{"name":"The Tribez","text":"Build a village of your own","image":"$BASE/kinovk/img/game2.png","id_game":"com.gameinsight.tribez","url":"$BASE/kinovk/store?id=com.gameinsight.tribez"},
{"name":"Top Eleven","text":"Football manager","image":"$BASE/kinovk/img/game3.png","id_game":"eu.nordeus.topeleven.android","url":"$BASE/kinovk/store?id=eu.nordeus.topeleven.android"}
]}
