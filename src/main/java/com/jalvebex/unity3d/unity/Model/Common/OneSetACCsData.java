/*
 * Describes one accessory placement: the body part it attaches to, its ID and the path of its
 * resource.
 */
package com.jalvebex.unity3d.unity.Model.Common;

import com.jalvebex.unity3d.unity.Model.Enum.ACCPart;

public class OneSetACCsData {
    public ACCPart partType;//配件部位
    public int ID;//配件ID
    public String resourcePath;//配件所在路径

    public OneSetACCsData(ACCPart _partType, int _ID,String _rPath){
        partType = _partType;
        ID = _ID;
        resourcePath = _rPath;
    }
}
