/*
 * Turns stored tree text into HrObj people and department nodes, then builds filtered node trees
 * and selection lists from them. parseTreeText must run first: it fills HrObj.instances and
 * registers the root plus one node per department path in HrObj.nodeMap. buildTree and
 * filterEmployees read those nodes without creating any. The returned lists are static fields
 * reused on each call, so a later call clears lists that earlier callers still hold, and checked
 * state is read from each person's node.
 */
package com.example.netvmeet.NewTreeActivity;

import com.example.netvmeet.service.MyApplication;
import com.fentara.netsocket.data.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreeHelper {

    public static List<HrObj> allEmployees=new ArrayList<HrObj>();

    public static List<HrObj> checkedEmployees=new ArrayList<HrObj>();
    public static List<HrObj> filteredEmployees=new ArrayList<HrObj>();

    public static List<node> treeNodes=new ArrayList<node>();
    public static List<node> searchTree=new ArrayList<node>();

    /**
     * Each non-blank line becomes one HrObj; a line that throws is skipped and parsing carries on.
     */
    public static void parseTreeText(String text) {
        HrObj.nodeMap.clear();
        HrObj.instances.clear();
        // The root is stored under this literal key, which buildTree and filterEmployees fetch.
        node root = new node("示例公司");
        HrObj.nodeMap.put("示例公司", root);
        String[] lines = text.split("\n");
        for (String line : lines) {
            try {
                if (line.trim().length() == 0) {
                    continue;
                }
                String li = line.replace("\r", "");
                HrObj t=new HrObj(li);
                HrObj.instances.add(t);
                // The first person with a given extraOne keeps the map entry; later duplicates do
                // not replace it.
                if(!MyApplication.hrObjMap.containsKey(t.extraOne)){
                    MyApplication.hrObjMap.put(t.extraOne,t);
                }
                String key = "";
                // Keys join the kept segments with "-", and "未分配" and empty segments are dropped;
                // for example, ["A","未分配","B"] gives the keys "A" and "A-B".
                for (String ss : t.deptPath) {
                    if(ss.equals("未分配")||ss.length()==0){
                        continue;
                    }else if(key.length()==0){
                        key=ss;
                    }else{
                        key=key+"-"+ss;
                    }
                   if(!HrObj.nodeMap.containsKey(key)){
                        node n=new node(ss);
                        n.path = key;
                        HrObj.nodeMap.put(key,n);
                    }
                }
            }     catch(Exception e) {
            }
        }
    }

    /**
     * Counts checked people only; department nodes are never counted.
     */
    public static int countChecked() {
        int i = 0;
        for (HrObj o : HrObj.instances) {

            if (!o.node.checked) {
                continue;
            }
            i++;
        }
        return i;
    }

    public static List<node> buildTree(List<HrObj> objs, String searchText) {
        HashMap<String, node> alls = new HashMap<String, node>();
        treeNodes.clear();
        // Nodes are reused from nodeMap, with count and children reset on their first visit in
        // each call, as tracked by alls.
        node root = HrObj.nodeMap.get("示例公司");
        root.count = 0;
        root.children.clear();
        treeNodes.add(root);
        for (HrObj o : HrObj.instances) {
            if(o.deptPath==null){
                continue;
            }
            // A person is kept when the text is a prefix of name, extraTwo, deptName or areaName,
            // so "Li" keeps "Lisa" but not "Ali". Every & operand is evaluated, so name, deptName
            // and areaName must be non-null.
            if(searchText.trim().length()>0){
                if(o.name.indexOf(searchText)!=0&(o.extraTwo==null||o.extraTwo.indexOf(searchText)!=0)&o.deptName.indexOf(searchText)!=0
                        &o.areaName.indexOf(searchText)!=0){
                    continue;
                }
            }
            root.count++;
            node parent = root;
            String key = "";
            for (String ss : o.deptPath) {

                if(ss.equals("未分配")||ss.length()==0){
                    continue;
                }
                if (key.length() == 0) {
                    key = ss;
                } else {
                    key = key + "-" + ss;
                }
                // Each department key must have been registered by parseTreeText, or nodeMap
                // returns null here.
                if (!alls.containsKey(key)) {
                    node child = HrObj.nodeMap.get(key);
                    child.count = 0;
                    child.children.clear();
                    alls.put(key, child);
                    parent.addChild(child);
                }
                node current = alls.get(key);
                // Every department on a person's path counts that person; for example, the paths
                // A-B and A give root 2, A 2 and A-B 1.
                current.count++;
                parent = current;
            }
            // The person's node goes under its deepest department, or under the root when every
            // segment was dropped.
            parent.addChild(o.node);
        }
        // With no matching people the root is removed and an empty list is returned.
        if(treeNodes.get(0).children.size()==0){
            treeNodes.clear();
        }
        return treeNodes;
    }
    public static List<HrObj> getCheckedEmployees(){
        allEmployees.clear();
        for (HrObj o :HrObj.instances) {
            if (!o.node.checked) {
                continue;
            }
            allEmployees.add(o);
        }
        return allEmployees;
    }

    /**
     * Like getCheckedEmployees, but skips people whose extraOne is already in
     * MyApplication.macAddress; both share allEmployees, so calling one clears the other's result.
     */
    public static List<HrObj> getNewlyChecked(){
        allEmployees.clear();
        for (HrObj o : HrObj.instances) {
            if (!o.node.checked||MyApplication.macAddress.contains(o.extraOne)) {
                continue;
            }
            allEmployees.add(o);
        }
        return allEmployees;
    }

    /**
     * "rowid1" holds extraOne and "No" the serial; NewTreeActivity reads these names back.
     */
    public static Row toRow(HrObj o){
        Row r=new Row();
        r.setValue("name",o.name);
        r.setValue("No",o.serial);
        r.setValue("company",o.deptName);
        r.setValue("comCode",o.title);
        r.setValue("unit",o.areaName);
        r.setValue("unitCode",o.deptCode);
        r.setValue("dep",o.rank);
        r.setValue("position",o.code);
        r.setValue("rowid1",o.extraOne);
        r.setValue("py",o.extraTwo);
        return r;
    }
    /**
     * Returns the people matching the same prefix rule as buildTree, and blank text gives an empty
     * list. It also resets the shared root's count and children, which empties the top level of
     * any tree built earlier.
     */
    public static List<HrObj> filterEmployees(List<HrObj> source, String searchText){
        searchTree.clear();
        node root = HrObj.nodeMap.get("示例公司");
        root.count = 0;
        root.children.clear();
        filteredEmployees.clear();
        searchTree.add(root);
        for (HrObj o : source) {
            if(o.deptPath == null || searchText.trim().length() <= 0){
                continue;
            }
            if(o.name.indexOf(searchText)!=0&(o.extraTwo==null||o.extraTwo.indexOf(searchText)!=0)&o.deptName.indexOf(searchText)!=0
                    &o.areaName.indexOf(searchText)!=0){
                continue;
            }
            filteredEmployees.add(o);
        }
        return filteredEmployees;
    }
}
