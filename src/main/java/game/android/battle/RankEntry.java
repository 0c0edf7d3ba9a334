package game.android.battle;

/**
 * One row of a ranking list as RankingPanel reads it from the ranking reply. The list type decides
 * which values a row carries: types 1 and 2 an owner, a score and a style id, type 3 also a second
 * name and a second score, type 4 a score only, type 5 two scores.
 */
public final class RankEntry {
	private final byte type;
	private final int rank;
	private final int id;
	private final String name;
	private final int score;
	private int style;
	private String value;
	private int extra;

	public RankEntry(byte type, int rank, int id, String name, int score) {
		this.type = type;
		this.rank = rank;
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public RankEntry(byte type, int rank, int id, String name, int score, int style) {
		this(type, rank, id, name, score);
		this.style = style;
	}

	public RankEntry(byte type, int rank, int id, String name, int score, int style, String value, int extra) {
		this(type, rank, id, name, score, style);
		this.value = value;
		this.extra = extra;
	}

	/**
	 * The last argument only tells this form apart from the one with a style id.
	 */
	public RankEntry(byte type, int rank, int id, String name, int score, int extra, byte unused) {
		this(type, rank, id, name, score);
		this.extra = extra;
	}

	public final int getRank() {
		return this.rank;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final int getScore() {
		return this.score;
	}

	public final String getValue() {
		return this.value;
	}

	public final int getExtra() {
		return this.extra;
	}
}
