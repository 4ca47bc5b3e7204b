package app.model;

/**
 * Holds score and rank, each set on its own; nothing here keeps rank in step with score.
 */
public class Score {

    public String id;

    public String title;

    public String subtitle;


    public int score;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getScore() {
        return score;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int rank;

    public void setScore(int s) {
        this.score = s;
    }

}
