package tv.miroro.athena.model.Bean;

import java.io.Serializable;
import java.util.List;

/**
 * 飞表情数据：分类列表及当前余额(金币 coin、积分 point)，由接口 JSON 解析得到
 */
public class FlytoEmojis implements Serializable {
    private List<FlytoEmojiCategory> pockets;
    private int coin;
    private int point;

    public List<FlytoEmojiCategory> getPockets() {
        return pockets;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setPoint(int point) {
        this.point = point;
    }
}
