package unnamed;

class ListNode {
    public int xPos;
    public int yPos;
    public ListNode next;

    ListNode() {
        //the variables begin initialised to 0
    }
}
