package ralraDex.fileManagement;

import java.util.List;

//represent information as list of directory objects and
//the total objects that fit the querry to separate
//between how much to download and the total list
public class QueryAnswer {
	private List<DirObject> list;
	private int totalItemsNumber;
	
	/**
	 * totalItemsNumber is the size of the whole result; list holds only the requested page and may
	 * be null.
	 */
	public QueryAnswer(List<DirObject> list, int totalItemsNumber) {
		this.list = list;
		this.totalItemsNumber = totalItemsNumber;
	}
	
	public List<DirObject> getList() {
		return this.list;
	}
	
	public int getTotalItemsNumber() {
		return this.totalItemsNumber;
	}
}
