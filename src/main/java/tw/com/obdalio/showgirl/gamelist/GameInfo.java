package tw.com.obdalio.showgirl.gamelist;

/**
 * Reward stars of one machine type, read from assets/gamestar.json.
 */
class GameInfo {
    private int reward;
    private int bigreward;

    GameInfo(int reward, int bigreward) {
        this.reward = reward;
        this.bigreward = bigreward;
    }

    int getReward() {
        return reward;
    }

    int getBigreward() {
        return bigreward;
    }
}
