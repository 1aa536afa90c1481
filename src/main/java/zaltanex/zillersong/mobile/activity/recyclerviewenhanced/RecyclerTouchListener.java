package zaltanex.zillersong.mobile.activity.recyclerviewenhanced;

/**
 * Touch handling for song list rows. SongGenreFragment, SongMrFragment and MyReserveFragment only
 * declare a field of this type; nothing builds or calls it, so it has no members yet.
 */
public class RecyclerTouchListener {
}
