// Stands in for Chaoxing's SDK shelf DAO interface (com.chaoxing.dao.IShelfDao): the books on the bookshelf.
package com.chaoxing.dao;

import com.chaoxing.document.Book;

import java.util.List;

public interface IShelfDao {

	boolean isExist(String ssid);

	List<Book> getAllshelfbooks();

	void insertOrUpdate(Book book);

	void delete(String ssid);
}
